// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; the
// served versions need AndroidX): a Service whose onMessageReceived hears each message. There is
// no Firebase connection: a message is delivered by starting the service with an Intent whose
// string extras are the message data, or by calling onMessageReceived directly.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            val data = HashMap<String, String>()
            for (key in extras.keySet()) extras.getString(key)?.let { data[key] = it }
            onMessageReceived(RemoteMessage(data))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
