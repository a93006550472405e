package com.zallevo.codensms

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Handles respond-via-message requests: sends the text extra to the address
 * in the intent's data, then stops itself.
 */
class RespondService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val address = Sms.addressFrom(intent?.data)
        val body = intent?.getStringExtra(Intent.EXTRA_TEXT)
        // A blank address or missing body sends nothing, but the service still stops below.
        if (address.isNotBlank() && !body.isNullOrBlank()) {
            // Send off the main thread.
            Thread {
                try {
                    // A send failure is swallowed so stopSelf still runs.
                    Sms.send(applicationContext, address, body)
                } catch (_: Exception) {
                }
                // Passing startId stops the service only if no newer start arrived meanwhile.
                stopSelf(startId)
            }.start()
            // Not sticky: a killed service is not restarted with a null intent.
            return START_NOT_STICKY
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
