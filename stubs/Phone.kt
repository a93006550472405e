// Stand-in for the phone itself, and the app's start: a Robolectric-run class that registers the stand-in
// providers, fills them from a file, starts MainActivity as Android does, prints the texts on screen and
// writes target/screen.png. Run it as the README says. Sending is Robolectric's own SmsManager.
package com.zallevo.codensms.stubs

import android.app.role.RoleManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Telephony
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.zallevo.codensms.MainActivity
import java.io.File
import java.text.SimpleDateFormat
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The phone's parts: SMS, the stand-in providers and the SMS role. */
object Device {
    /**
     * Registers the providers and fills them from lines of the phone file (format in README.md): messages
     * `new|in|out <address> <yyyy-MM-ddTHH:mm> <text>` and contacts `name <address> <display name>`.
     */
    fun install(lines: List<String>) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
        val contacts = Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
        for (f in lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { it.trim().split(" ", limit = 4) }) {
            if (f[0] == "name") contacts.names[f[1]] = f.drop(2).joinToString(" ")
            else app.contentResolver.insert(
                if (f[0] == "out") Telephony.Sms.Sent.CONTENT_URI else Telephony.Sms.Inbox.CONTENT_URI,
                ContentValues().apply {
                    put("address", f[1])
                    put("date", date.parse(f[2])!!.time)
                    put("body", f.getOrElse(3) { "" })
                    put("read", if (f[0] == "new") 0 else 1)
                })
        }
    }

    /** Makes the app the default SMS app, as the user would in Android's settings. */
    @Suppress("DEPRECATION")
    fun makeDefault() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_SMS)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class Phone {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        Device.install(File(System.getProperty("phone.data") ?: "phone.txt").readLines())
        if (System.getProperty("phone.default") != null) Device.makeDefault()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("phone.link")?.let { intent.setAction(Intent.ACTION_SENDTO).data = Uri.parse(it) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        Thread.sleep(500) // the list loads off the main thread
        for (node in compose.onAllNodes(hasText("", substring = true), true).fetchSemanticsNodes()) {
            val config = node.config
            println((listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)) +
                config.getOrNull(SemanticsProperties.Text).orEmpty()).joinToString(" "))
        }
        scenario.onActivity {
            val view = it.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            File("target/screen.png").outputStream().use { out -> shot.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }
}
