/*
 * Deletes the threads whose ids were captured at construction on the IO dispatcher, then empties
 * the selection and clears the deleting flag.
 */
package com.zallevo.codensms

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteSelectedAction(
    private val ctx: Context,
    private val ids: Set<Long>,
    private val selected: MutableState<Set<Long>>,
    private val deleting: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { Sms.deleteThreads(ctx, ids) }
        // These resets run only after the deletion returns; an exception from deleteThreads skips
        // both.
        selected.value = emptySet()
        deleting.value = false
    }
}
