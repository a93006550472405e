/*
 * Immutable value record for one thread, compared by all eight fields; name defaults to null.
 */
package com.zallevo.codensms

data class SmsThread(
    val id: Long,
    val address: String,
    val snippet: String,
    val date: Long,
    val unread: Int,
    val count: Int,
    val lastOutgoing: Boolean,
    val name: String? = null
)
