/*
 * Builds a debug dialog on the login screen where a tester picks the server base URL, user type
 * and login fragment, remembered between launches in a private SharedPreferences store under the
 * keys url, type and login_screen. popupEnabled decides whether the dialog may be offered, and
 * showPopup builds it and fills each field from the stored values. A nested preset picker can
 * overwrite the URL field. Only the Ok button writes RestClient's base URL and user type, clears
 * the stored session when any of the three values changed, saves them and asks the activity to
 * rebuild its login fragment.
 */
package nl.brileto.designtest.utilities

import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup.LayoutParams.FILL_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import org.jetbrains.anko.padding

import nl.brileto.designtest.AppController
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager

class ConfigOverrideLogin(val activity: LoginActivity) {
    /**
     * True only when the show_url_popup string resource is exactly "true" and the launching intent
     * carries no debug_autologin extra, so an auto-login launch never gets the dialog.
     */
    fun popupEnabled(): Boolean {
        val config = activity.getString(R.string.show_url_popup) == "true"
        return config && ! activity.intent.hasExtra("debug_autologin")
    }

    /**
     * Fixed name and URL pairs offered by the Presets button; the picker checks the entry whose
     * URL equals the URL field's text, and picking one copies its url into that field.
     */
    val presets_data = listOf(
            Preset("designtest"         , "https://dev.server.example/stage/designtest/server/"),
            Preset("association_a"      , "https://server.example/association_a/server/"),
            Preset("association_b"      , "https://server.example/association_b/server/"),
            Preset("classi_dev"         , "https://dev.server.example/classi/classidev/server/"),
            Preset("classi_live"        , "https://live.classi.example/live/server/"),
            Preset("dev1_server"        , "http://10.0.1.4/stage/local/server/"),
            Preset("dev1_classi"        , "http://10.0.1.4/classi/local/server/"),
            Preset("dev2_local"         , "http://10.0.1.5/stage/local/server/"),
            Preset("dev2_classi"        , "http://10.0.1.5/classi/classidev/server/"),
            Preset("dev3_local"         , "http://10.0.1.160/stage/local/server/"),
            Preset("dev3_classi"        , "http://10.0.1.160/classi/local/server/"),
            Preset("dev4_local"         , "http://10.0.1.27/stage/local/server/"),
            Preset("dev4_classi"        , "http://10.0.1.27/classi/local/server/")
    )
    data class Preset(val name: String, val url: String)

    fun showPopup() {
        // always show debug info when using the debug button
        RestClient.setDebugInfo(true)
        val urlstorage = activity.getSharedPreferences("DesigntestUrlStorage", Context.MODE_PRIVATE)

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Debug menu")

        val linLay = LinearLayout(activity)
        val lin_params = LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT)
        linLay.orientation = LinearLayout.VERTICAL
        linLay.layoutParams = lin_params


        val presets = Button(activity)
        presets.text = "Presets"
        presets.setPadding(10, 10, 10, 0)
        linLay.addView(presets)


        val label_url = TextView(activity)
        label_url.text = "URL:"
        label_url.setPadding(10, 10, 10, 0)
        linLay.addView(label_url)

        val editText = EditText(activity)
        // A stored URL wins; with nothing stored, the field starts at RestClient's current base
        // URL.
        editText.setText(urlstorage.getString("url", RestClient.baseUrl))
        linLay.addView(editText)


        val label = TextView(activity)
        label.text = "Usertype:"
        label.setPadding(10, 10, 10, 0)
        linLay.addView(label)
        val userTypeText = Spinner(activity)
        val types = listOf("client","trainer")
        val spinnerArrayAdapter1 = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, types)
        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        userTypeText.adapter = spinnerArrayAdapter1
        userTypeText.padding = 20
        val previous_type = urlstorage.getString("type", "client")
        userTypeText.setSelection(types.indexOf(previous_type))
        linLay.addView(userTypeText)



        val label2 = TextView(activity)
        label2.text = "Login page type:"
        linLay.addView(label2)
        val loginPageText = Spinner(activity)
        // Choices are the enum constant names, so valueOf in the Ok handler finds a match for any
        // selection made here.
        val types2 = LoginActivity.FragmentTypes.values().map { it.name }
        val spinnerArrayAdapter2 = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, types2)
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        loginPageText.adapter = spinnerArrayAdapter2
        loginPageText.padding = 20
        // Get previously set login screen or the default one
        val previous_type_login = urlstorage.getString("login_screen", "NORMAL")
        loginPageText.setSelection(types2.indexOf(previous_type_login))
        linLay.addView(loginPageText)



        builder.setView(linLay)

        // The empty handler only makes the dialog create a Reset button; its real listener is set
        // on the Button after show(), and a listener placed there replaces the one that would
        // dismiss the dialog on click.
        builder.setNeutralButton("Reset") { _, _ ->
        }

        presets.setOnClickListener {
            val dialog = AlertDialog.Builder(activity)

            dialog.setTitle("Select a preset")

            val string_items = presets_data.map { it.name }.toTypedArray()
            val string_items_url = presets_data.map { it.url }.toTypedArray()
            // indexOf gives -1 when the field's text matches no preset URL, and then no entry is
            // checked.
            val selected = string_items_url.indexOf(editText.text.toString())
            dialog.setSingleChoiceItems(string_items, selected) { dialog_interface, index ->
                val item = presets_data[index]
                editText.setText(item.url)
                // Closes only the preset picker; the debug dialog stays open with the new URL in
                // its field.
                dialog_interface.cancel()
            }
            dialog.show()
        }
        // Click positive button
        builder.setPositiveButton("Ok") { _, _ ->
            if (editText.text.toString().isEmpty()) {
                // An empty field falls back to the server_url resource rather than setting an
                // empty base URL.
                RestClient.baseUrl = activity.getString(R.string.server_url)
            } else {
                RestClient.baseUrl = editText.text.toString()
            }
            // Any base URL containing classi sets the flag, for example one with a /classi/ path
            // segment; a null base URL leaves it false.
            AppController.is_classi = RestClient.baseUrl?.contains("classi") ?: false
            RestClient.userType = userTypeText.selectedItem as? String ?: "client" // init trainer or client param
            val login_type_str = loginPageText.selectedItem as? String ?: "NORMAL"
            val login_type = LoginActivity.FragmentTypes.valueOf(login_type_str)

            //If the url, the user_type or the login screen is different from previous one, we forget the stored session
            if (urlstorage.getString("url", RestClient.baseUrl) != RestClient.baseUrl || urlstorage.getString("type", "client") != RestClient.userType || urlstorage.getString("login_screen", "NORMAL") != login_type_str) {
                SessionManager.getInstance().forgetSession()
            }

            // Saved only after the comparison above, because that check must read the previous
            // values; apply() writes them in the background.
            urlstorage.edit()
                    .putString("url", RestClient.baseUrl)
                    .putString("type", RestClient.userType)
                    .putString("login_screen", login_type_str)
                    .apply()

            //recreate the fragment with new settings
            activity.applyLoginFragment(login_type, null)
        }

        val dialog=builder.show()
        // Back presses and outside taps cannot close the dialog, and Reset does not dismiss it, so
        // it closes only through Ok.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Reset puts the server_url, usertype and login_screen resource defaults into the fields
        // only; nothing is applied or saved until Ok is pressed.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            editText.setText(activity.getString(R.string.server_url))
            userTypeText.setSelection(types.indexOf(activity.getString(R.string.usertype)))
            loginPageText.setSelection(types2.indexOf(activity.getString(R.string.login_screen)))
        }
    }
}
