/*
 * Receives Firebase instance-ID token refreshes and sends each new token to the backend in a
 * "GCM_STORE" request. onTokenRefresh reads the current token and passes it to storeFcmToken,
 * which other code can also call through the companion object. The upload runs on a newly started
 * thread and only when SessionManager reports a session token. Otherwise, and whatever the request
 * returns, the outcome is only logged.
 */
package nl.brileto.designtest.utilities

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.support.FormData
import org.json.JSONObject
import java.io.IOException

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // The token can be null when none is available yet, and then nothing is sent.
        if(refreshedToken == null){
            AlmaLog.e("FCM could not refresh the token")
        } else {
            AlmaLog.d("FCM refresh token received")
            storeFcmToken(refreshedToken)
        }
    }

    companion object {
        fun storeFcmToken(registrationId: String) {
            AlmaLog.d("Start FCM token transfer")
            AlmaLog.d("FCM registrationId received")

            // Create new thread
            val displayTimerThread = Thread(Runnable {
                try {
                    // The session token goes with the request, so without a session the
                    // registration id is not sent.
                    if (SessionManager.getInstance().hasToken()) {

                        val arguments = FormData()
                        // If the session token is null even though hasToken passed, the literal
                        // "UNKNOWN" is sent in its place.
                        arguments.put("token", SessionManager.getInstance().token ?: "UNKNOWN")
                        arguments.put("regid", registrationId)

                        RestClient.getReliableConnection().get("GCM_STORE", arguments, object : RestClient.ResponseCallback {
                            override fun success(response: JSONObject) {
                                AlmaLog.d("FCM success")

                            }

                            override fun fail(error: Exception) {
                                AlmaLog.d("FCM Error: " + error.message)
                            }
                        })

                    } else {
                        AlmaLog.e( "No session and we are trying to register a FCM token")
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here, so any other exception thrown by this block
                    // leaves run() uncaught.
                    e.printStackTrace()
                }
            })
            // Start the new thread
            displayTimerThread.start()
        }
    }
}
