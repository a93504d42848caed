// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid; the served versions need
// AndroidX): there is no Firebase server, so the registration token is a random UUID string made
// once and kept for the life of the process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
