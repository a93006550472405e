package com.zallevo.codensms

import android.app.role.RoleManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract.PhoneLookup
import android.provider.Telephony
import android.telephony.SmsManager

/** One message of a conversation; outgoing when the user sent it. */
data class Msg(val id: Long, val body: String, val date: Long, val outgoing: Boolean)

/** The data layer over Android's SMS and contacts providers. */
object Sms {

    private class Row(val thread: Long, val address: String, val msg: Msg, val unread: Boolean)

    /**
     * rows reads columns by index, so this order must match it: 0 _id, 1 thread_id, 2 address, 3
     * body, 4 date, 5 type, 6 read.
     */
    private val columns = arrayOf("_id", "thread_id", "address", "body", "date", "type", "read")

    fun isDefault(ctx: Context): Boolean =
        ctx.getSystemService(RoleManager::class.java)?.isRoleHeld(RoleManager.ROLE_SMS) == true

    /** The recipient of an sms:, smsto:, mms: or mmsto: URI, decoded and without its query; "" when none. */
    fun addressFrom(uri: Uri?): String =
        uri?.encodedSchemeSpecificPart?.substringBefore('?')?.let(Uri::decode)?.trim() ?: ""

    /**
     * A null cursor gives an empty list; use closes the cursor even when reading throws.
     */
    private fun rows(ctx: Context, where: String?, args: Array<String>?, order: String): List<Row> =
        ctx.contentResolver.query(Telephony.Sms.CONTENT_URI, columns, where, args, order)?.use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                // Every type but inbox counts as outgoing; only inbox rows with read 0 are unread.
                val inbox = c.getInt(5) == Telephony.Sms.MESSAGE_TYPE_INBOX
                Row(c.getLong(1), c.getString(2) ?: "", Msg(c.getLong(0), c.getString(3) ?: "", c.getLong(4), !inbox),
                    inbox && c.getInt(6) == 0)
            }.toList()
        } ?: emptyList()

    /** One per conversation, newest first. */
    fun threads(ctx: Context): List<SmsThread> =
        rows(ctx, null, null, "date DESC").groupBy { it.thread }.map { (id, rs) ->
            val last = rs.first()
            // groupBy keeps first-seen order, so with date DESC threads come newest first and
            // rs.first() is each thread's latest message.
            SmsThread(id, last.address, last.msg.body, last.msg.date, rs.count { it.unread }, rs.size,
                last.msg.outgoing, name(ctx, last.address))
        }

    /** The contact's display name; null when there is none or contacts can't be read. */
    private fun name(ctx: Context, address: String): String? = runCatching {
        // Uri.encode escapes the address, + included, as one path segment.
        ctx.contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
            arrayOf(PhoneLookup.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull()

    /** The messages exchanged with one address, oldest first. */
    fun messages(ctx: Context, address: String): List<Msg> =
        rows(ctx, "address = ?", arrayOf(address), "date ASC").map { it.msg }

    fun deleteThreads(ctx: Context, ids: Set<Long>) = ids.forEach {
        ctx.contentResolver.delete(Telephony.Sms.CONTENT_URI, "thread_id = ?", arrayOf(it.toString()))
    }

    fun deleteAll(ctx: Context) = ctx.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)

    fun smsCount(ctx: Context): Int =
        ctx.contentResolver.query(Telephony.Sms.CONTENT_URI, arrayOf("_id"), null, null, null)?.use { it.count } ?: 0

    /** Sends through SmsManager, in parts when long, then writes the message to the sent box. */
    fun send(ctx: Context, address: String, text: String) {
        val sm = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())
        val parts = sm.divideMessage(text)
        if (parts.size > 1) sm.sendMultipartTextMessage(address, null, parts, null, null)
        else sm.sendTextMessage(address, null, text, null, null)
        // With null PendingIntents no sent or delivery status comes back, so the row is written
        // once the send call returns without throwing.
        ctx.contentResolver.insert(Telephony.Sms.Sent.CONTENT_URI, ContentValues().apply {
            put("address", address)
            put("body", text)
            put("date", System.currentTimeMillis())
            put("read", 1)
        })
    }
}
