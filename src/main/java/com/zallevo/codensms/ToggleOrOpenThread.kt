/*
 * In selection mode, flips t's id in the selected set; otherwise it passes t to onOpen. picked is
 * fixed at construction, so it must match the set's state when this runs.
 */
package com.zallevo.codensms

import androidx.compose.runtime.MutableState

internal class ToggleOrOpenThread(
    private val selecting: Boolean,
    private val picked: Boolean,
    private val t: SmsThread,
    private val onOpen: (SmsThread) -> Unit,
    private val selected: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        if (selecting) {
            selected.value =
                if (picked) selected.value - t.id else selected.value + t.id
        } else {
            onOpen(t)
        }
    }
}
