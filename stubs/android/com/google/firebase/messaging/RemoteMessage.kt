// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging; the served
// versions need AndroidX): a received message's data payload. Made from a map, so whoever
// delivers a message (a test, FirebaseMessagingService.onStartCommand) can hand one in.
package com.google.firebase.messaging

class RemoteMessage(data: Map<String, String>) {
    val data: Map<String, String> = HashMap(data)

    override fun toString() = "RemoteMessage(data=$data)"
}
