/*
 * Routes app diagnostics to Logcat and Crashlytics. e reports exceptions, or only logs them
 * locally in a test app. client_error, d and i add log lines to the crash report, and event sends
 * custom Answers events. d and i mask passwords and trim long text through filterSensitiveData
 * before logging. Each entry point wraps its work in try/catch, so exceptions thrown while logging
 * are printed rather than passed to the caller.
 */
package nl.brileto.designtest.utilities

import android.util.Log
import com.android.volley.ServerError
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import nl.brileto.designtest.AppController
import org.jetbrains.anko.getStackTraceString

object AlmaLog{
    private val TAG = "Brileto"

    fun e(error: String){
        e(Exception(error))
    }

    fun e(input: Throwable?){
        try {
            // A null input is replaced by a placeholder exception, so the rest of the method
            // always has a non-null error to log.
            val error = input ?: Exception("Null exception alert")

            // For a Volley server error, the response body is decoded as UTF-8 and written to
            // Logcat. A missing response or body prints "{no data}" instead.
            if (error is ServerError) {
                Log.e(TAG, "THE DATA FROM FAILED REQUEST: \n${error.networkResponse?.data?.toString(Charsets.UTF_8)
                    ?: "{no data}"}")
                // TODO: Get the message from here?
            }

            if (AppController.is_test_app) {
                Log.e(TAG, "Not send to Crashlytics because it's a test app", input)
            } else {
                Crashlytics.logException(error)
            }
            error.printStackTrace()
            Log.e(TAG, error.message ?: "No error message found")
        }
        catch(e: Throwable){
            e.printStackTrace()
            println("Error in error handler !!")
        }
    }

    fun event(event: CustomEvent){
        try {
            Answers.getInstance().logCustom(event)
        }
        catch(e: Exception){
            // Failures while sending the event are reported through e, which has its own catch.
            e(e)
        }
    }
    fun client_error(input: Exception?){
        try{
            val e = input ?: Exception("Null exception alert")
            e.printStackTrace()

            // Unlike e, this writes the message and stack trace as Crashlytics log lines instead
            // of logging the exception, and it does so even in a test app.
            Crashlytics.log(Log.ERROR, "Brileto", e.message)
            Crashlytics.log(Log.ERROR, "Brileto", e.getStackTraceString())
        }
        catch(e: Throwable){
            e.printStackTrace()
            println("Error in error handler !!")
        }
    }

    /**
     * Password values (password=... or password:..., up to the next "&" or ",") and JSON password
     * strings are masked. Output is then capped at 4000 chars: a 4500-char string keeps 4000 plus
     * "... (+500 chars)".
     */
    fun filterSensitiveData(s: String):String{
        // Filter out password
        val s2 = "(?<![\\w\"])password([=:])[^&,]*".toRegex().replace(s, "password\$1__HIDDEN__")
            .let { "\"password\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"".toRegex().replace(it, "\"password\":\"__HIDDEN__\"") }

        val max_length = 4000
        return if(s2.length > max_length) {
            s2.substring(0, max_length) + "... (+${s2.length - max_length} chars)"
        }
        else s2
    }

    fun d(error: String){
        // DEBUG
        try {
            Crashlytics.log(Log.DEBUG, "Brileto", filterSensitiveData(error))
        }
        catch(e: Exception){
            e.printStackTrace()
        }
    }

    fun i(error: String){
        try {
            Crashlytics.log(Log.INFO, "Brileto", filterSensitiveData(error))
        }
        catch(e: Exception){
            e.printStackTrace()
        }
    }
}
