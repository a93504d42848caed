/*
 * Holds user-facing error texts as mutable shared state, starting from built-in defaults until
 * updateLocale overwrites them with the app's string resources. Callers read the fields directly,
 * so they see defaults until updateLocale has run with a Context. errorTranslations turns Volley
 * request exceptions into a message but reads resources on each call rather than these fields.
 */
package nl.brileto.designtest.utilities

import android.content.Context

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError

import nl.brileto.designtest.R

/**
 * Holds error texts. The defaults are replaced by the localized resources through [updateLocale].
 */
object Translations {
    var app_play_services_service_missing = "This device has not play services"
    var app_error_wrong_error_code = "The status code from the request is unknown."
    var app_error_authenticate = "The login is incorrect."
    var app_error_photo_upload = "Er is geen data terug gekomen van de foto upload service"
    var app_error_no_connection = "You have no connection. Please try again later"
    /**
     * Private, so it is only read through unknown_error.
     */
    private var app_error_unknown = "An unknown connection error occurred"
    /**
     * With the default text, id 404 gives "An unknown connection error occurred (Error #404)";
     * after updateLocale the localized prefix is used instead.
     */
    fun unknown_error(id: Int) : String =  "$app_error_unknown (Error #$id)"
    var app_error_page_not_found = "The requested page was not found"
    var app_error_server = "The server encountered an internal error. Please try again later."
    var app_error_configure_mail = "You can't send e-mails. Configure a mail account first."
    var app_error_whatsapp_not_installed = "Whatsapp is not installed."
    var app_error_data_not_loaded = "Data could not be loaded"

    /**
     * Each field gets a copy of the resource string for the Context's locale at call time, so a
     * later locale change needs another call.
     */
    fun updateLocale(context: Context) {
        Translations.app_play_services_service_missing = context.getString(R.string.app_play_services_service_missing)
        Translations.app_error_wrong_error_code = context.getString(R.string.app_error_wrong_error_code)
        Translations.app_error_authenticate = context.getString(R.string.app_error_authenticate)
        Translations.app_error_photo_upload = context.getString(R.string.app_error_photo_upload)
        Translations.app_error_no_connection = context.getString(R.string.app_error_no_connection)
        Translations.app_error_unknown = context.getString(R.string.app_error_unknown)
        Translations.app_error_page_not_found = context.getString(R.string.app_error_page_not_found)
        Translations.app_error_server = context.getString(R.string.app_error_server)
        Translations.app_error_configure_mail = context.getString(R.string.app_error_configure_mail)
        Translations.app_error_whatsapp_not_installed = context.getString(R.string.app_error_whatsapp_not_installed)
        Translations.app_error_data_not_loaded = context.getString(R.string.app_error_data_not_loaded)
    }

    /**
     * NoConnectionError must stay above NetworkError because Volley's NoConnectionError extends
     * NetworkError. Server and unmatched errors use the exception message, or a fixed English text
     * when it is null.
     */
    fun errorTranslations(context: Context, error: Exception): String = when (error) {
        is NoConnectionError -> context.getString(R.string.app_error_no_connection)
        is NetworkError -> context.getString(R.string.app_error_data_not_loaded)
        is TimeoutError -> context.getString(R.string.app_error_timeout)
        is AuthFailureError -> context.getString(R.string.app_error_auth_error)
        is ServerError -> error.message ?: "Server Error no details"
        else -> error.message ?: "No Exception error message"
    }
}
