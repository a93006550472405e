// Stand-in for Android's SMS provider (authority "sms"), which Robolectric lacks: one SQLite table, one
// thread_id per address, deletes ignored unless the app is the default SMS app, as Android does.
package com.zallevo.codensms.stubs

import android.app.role.RoleManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Telephony

class SmsProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, " +
            "date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)")
        return true
    }

    /**
     * Inserts even when the app lacks the SMS role; Android ignores such writes.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        when (uri.lastPathSegment) {
            "inbox" -> row.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX)
            "sent" -> row.put("type", Telephony.Sms.MESSAGE_TYPE_SENT)
        }
        row.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms " +
            "WHERE address = ?), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", arrayOf(row.getAsString("address"))))
        return ContentUris.withAppendedId(uri, db.insert("sms", null, row)).also { changed() }
    }

    /**
     * Ignores the URI: inbox and sent URIs return every row, unlike Android, which filters by
     * type.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?):
        Cursor = db.query("sms", projection, selection, args, null, null, order)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val role = context!!.getSystemService(RoleManager::class.java)!!
        if (!role.isRoleHeld(RoleManager.ROLE_SMS)) return 0
        return db.delete("sms", selection, args).also { changed() }
    }

    private fun changed() = context!!.contentResolver.notifyChange(Telephony.Sms.CONTENT_URI, null)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = null
}
