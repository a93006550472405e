// Stand-in for the contacts provider's phone lookup (authority "com.android.contacts"), which Robolectric
// lacks: phone_lookup/<number> answers the display_name of that number, from `names`.
package com.zallevo.codensms.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.PhoneLookup

class ContactsProvider : ContentProvider() {
    val names = mutableMapOf<String, String>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?):
        Cursor = MatrixCursor(arrayOf(PhoneLookup.DISPLAY_NAME)).apply {
            // Matches the exact string and answers only display_name, whatever the projection;
            // Android's phone lookup matches numbers loosely.
            names[uri.lastPathSegment]?.let { addRow(arrayOf(it)) }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException()
    override fun getType(uri: Uri): String? = null
}
