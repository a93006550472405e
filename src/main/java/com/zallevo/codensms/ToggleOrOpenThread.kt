package com.zallevo.codensms

import androidx.compose.runtime.MutableState

internal class ToggleOrOpenThread(
    private val selecting: Boolean,
    private val picked: Boolean,
    private val t: SmsThread,
    private val onOpen: (SmsThread) -> Unit,
    private val selectedDelegate: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        // In selection mode a tap flips this thread's membership in the set; otherwise it opens
        // the thread.
        if (selecting) {
            selectedDelegate.value =
                if (picked) selectedDelegate.value - t.id else selectedDelegate.value + t.id
        } else {
            onOpen(t)
        }
    }
}
