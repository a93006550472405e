/*
 * Reads the thread list; if Sms.threads throws an Exception, the caller gets an empty list
 * instead.
 */
package com.zallevo.codensms

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class LoadThreads(private val ctx: Context) : suspend (CoroutineScope) -> List<SmsThread> {
    override suspend fun invoke(scope: CoroutineScope): List<SmsThread> =
        try {
            Sms.threads(ctx)
        } catch (_: Exception) {
            emptyList()
        }
}
