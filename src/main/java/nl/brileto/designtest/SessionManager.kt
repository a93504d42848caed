package nl.brileto.designtest

import android.preference.PreferenceManager

import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.login.LoginManager

import nl.brileto.designtest.utilities.CacheObject

/**
 * Manage a session
 */
internal class SessionManager {
    companion object {
        private var session_manager : SessionManager? = null

        /**
         * The instance is stored before loadToken runs, and later calls return it without
         * reloading.
         */
        fun getInstance() : SessionManager {
            val oneInstance = session_manager
            if (oneInstance  != null) {
                return oneInstance
            }

            val manager = SessionManager();
            session_manager = manager;

            manager.loadToken()

            return manager
        }
    }


    private var tokenValue : String? = null
    val token : String?
        get() { return tokenValue }


    /**
     * Logs out of Facebook, clears the cache, then clears the token in memory and in preferences.
     */
    fun forgetSession() {
        //Forget Facebook session (if there was one).
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null)
            LoginManager.getInstance().logOut()

        // Clear the cache
        CacheObject.clearAll()

        // Forget my token
        updateSession(null)
    }


    /**
     * A null or blank token counts as no session.
     */
    fun hasToken() : Boolean {
        val localToken = token
        if (localToken == null)
            return false

        if (localToken.isBlank())
            return false

        return true
    }

    /**
     * Set a new login token.
     */
    private fun setToken(newToken : String?) {
        tokenValue = newToken
    }


    /**
     * Update session token, persist it on device too.
     */
    fun updateSession(newToken : String?) {
        // Store new value
        setToken(newToken) // In memory.

        // Passing null clears the crash-reporting user identifier.
        Crashlytics.setUserIdentifier(newToken);

        // Store token on user's device for reuse after closing the app.
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppController.instance)
        val editor = prefs.edit()
        // Putting null removes the "token" key, so a later loadToken leaves the token null.
        editor.putString("token", newToken)
        // commit writes synchronously, so the token is stored before this returns.
        editor.commit()
    }


    /**
     * Load token from local storage.
     */
    fun loadToken() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppController.instance)

        // Without a stored key, the token keeps its current value.
        if (prefs.contains("token")) {
            setToken(prefs.getString("token", "unknown"))
            Crashlytics.setUserIdentifier(token);
        }
    }

}
