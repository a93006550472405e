/*
 * Flips t's id in the selected set, removing it when picked is true and adding it otherwise. Each
 * call assigns a new set.
 */
package com.zallevo.codensms

import androidx.compose.runtime.MutableState

internal class ToggleThreadSelection(
    private val picked: Boolean,
    private val t: SmsThread,
    private val selected: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        selected.value =
            if (picked) selected.value - t.id else selected.value + t.id
    }
}
