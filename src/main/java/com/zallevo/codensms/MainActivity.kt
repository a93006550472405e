/*
 * Hosts the Compose UI and feeds it three pieces of state: a version counter, the default-SMS flag
 * and a pending compose request taken from an sms/mms intent. A content observer on the SMS
 * provider is registered in onStart and removed in onStop, and it bumps the counter on each
 * change. onResume bumps the counter again and rereads the default flag, so changes made while the
 * activity was stopped still reach the UI. Intents are parsed on first creation and on each new
 * intent, and the UI clears the request through onPendingDone.
 */
package com.zallevo.codensms

import android.content.Intent
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Telephony
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

class MainActivity : ComponentActivity() {

    /**
     * Keeps the observer from being registered twice or unregistered when registration never
     * succeeded, since a failed registration is swallowed below.
     */
    private var observing = false

    /** Bumped whenever the SMS provider changes or the activity resumes; observed by composables. */
    private val version = mutableIntStateOf(0)

    /** The current system-default state, read when resumed. */
    private val isDefault = mutableStateOf(false)

    /** A pending open from an sms/mms intent: address and body, cleared once handled. */
    private val request = mutableStateOf<Pair<String, String>?>(null)

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            version.intValue++
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )
        // Skipping this on restore keeps a recreated activity from reopening a request it has
        // already handled.
        if (savedInstanceState == null) handleIntent(intent)
        setContent {
            CodenTheme {
                AppRoot(
                    version = version.intValue,
                    isDefault = isDefault.value,
                    pending = request.value,
                    onPendingDone = { request.value = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return this latest intent rather than the one that first launched the
        // activity.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        if (!observing) {
            try {
                contentResolver.registerContentObserver(
                    Telephony.Sms.CONTENT_URI,
                    true,
                    observer,
                )
                observing = true
            } catch (_: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isDefault.value = Sms.isDefault(this)
        version.intValue++ // pick up anything that changed while away
    }

    override fun onStop() {
        super.onStop()
        if (observing) {
            contentResolver.unregisterContentObserver(observer)
            observing = false
        }
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val scheme = intent.data?.scheme ?: return
        // Any other scheme, or an intent with no data, leaves the current request as it is.
        if (scheme !in setOf("sms", "smsto", "mms", "mmsto")) return
        // sms_body takes precedence over EXTRA_TEXT, and with neither present the body is empty.
        val body = intent.getStringExtra("sms_body")
            ?: intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
        request.value = Sms.addressFrom(intent.data) to body
    }
}
