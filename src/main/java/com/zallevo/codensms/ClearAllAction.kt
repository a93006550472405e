/*
 * Deletes every message and counts what remains on the IO dispatcher, then updates the warning
 * note, reloads the threads and clears the deleting flag last.
 */
package com.zallevo.codensms

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClearAllAction(
    private val ctx: Context,
    private val note: MutableState<String?>,
    private val threads: MutableState<List<SmsThread>>,
    private val deleting: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val left = withContext(Dispatchers.IO) {
            Sms.deleteAll(ctx)
            Sms.smsCount(ctx)
        }
        // A nonzero count read right after deletion means some messages survived; three left gives
        // a note built from Fmt.count(3, "message"), while zero clears the note.
        note.value =
            if (left > 0) "Android kept ${Fmt.count(left, "message")}. " +
                "Check that CodenSMS is the default SMS app." else null
        // A failed reload shows an empty thread list rather than throwing.
        threads.value = withContext(Dispatchers.IO) {
            try { Sms.threads(ctx) } catch (_: Exception) { emptyList() }
        }
        deleting.value = false
    }
}
