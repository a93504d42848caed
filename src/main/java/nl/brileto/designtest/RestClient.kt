/*
 * Wraps Volley to send form-encoded requests to the app's REST backend and turn the JSON replies
 * into success or failure callbacks. Callers take one of three shared RestClient instances and
 * call a login, get, post, delete, search or upload method on it. The three instances differ only
 * in timeout, retry count, priority and whether requests go to the cache queue. Most request
 * methods funnel into performRequest, which adds defaultArguments, builds the URL from the shared
 * base URL, checks the reply's status field and maps Volley failures through handleErrorMessage.
 * The companion also holds the shared image loader, the Play services check and the query string
 * encoder.
 */
package nl.brileto.designtest

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.util.LruCache
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Locale
import java.util.TimeZone
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.VolleyFileSend
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.ErrorCodes
import nl.brileto.designtest.utilities.Translations
import org.json.JSONException
import org.json.JSONObject

class RestClient{
    /**
     * When true, performRequest hands the request to the cache queue under the tag "cache" instead
     * of the normal queue with the caller's tag.
     */
    public var is_cache: Boolean = false
    /**
     * Timeout per attempt in milliseconds, passed to DefaultRetryPolicy in performRequest.
     */
    public var connection_timeout: Int = 10 * 1000
    /**
     * Number of retries after the first attempt, so 2 means up to 3 attempts.
     */
    public var connection_retries: Int = 1
    /**
     * Returned by CustomJsonObjectRequest.getPriority, so Volley schedules this client's JSON
     * requests by it.
     */
    public var priority: Request.Priority = Request.Priority.NORMAL

    companion object {
        // Static members:
        public var userType = "client"
        /**
         * Sent as "uuid" with every request through defaultArguments.
         */
        public var uniqueID = ""
        public var lastRequests = ArrayList<String>()
        /**
         * Prefix for every JSON request URL; performRequest concatenates it directly with the
         * path, so any separator between them must be part of one of the two strings.
         */
        internal var baseUrl: String? = null
        private var debugInfo: Boolean = false
        private var use_proxy: Boolean = false
        private var default_connection: RestClient? = null
        private var background_connection: RestClient? = null
        private var reliable_connection: RestClient? = null

        public fun getBaseUrl(): String? {
            return baseUrl
        }

        public fun setBaseUrl(baseUrl: String?) {
            RestClient.baseUrl = baseUrl
        }

        public fun getDebugInfo(): Boolean {
            return debugInfo
        }

        public fun setDebugInfo(debug_info: Boolean) {
            RestClient.debugInfo = debug_info
        }

        public fun getUse_proxy(): Boolean {
            return use_proxy
        }

        public fun setUse_proxy(use_proxy: Boolean) {
            RestClient.use_proxy = use_proxy
        }

        /**
         * Built on the first call and reused afterwards, so changing a field on the returned
         * object changes it for every later caller. With 2 retries and a zero backoff multiplier a
         * failing request takes up to three 10-second attempts.
         */
        public fun getDefaultConnection(): RestClient {
            if (default_connection == null) {
                default_connection = RestClient()
                default_connection!!.connection_timeout = 10 * 1000
                default_connection!!.connection_retries = 2
                default_connection!!.priority = Request.Priority.IMMEDIATE
            }
            return default_connection!!
        }

        /**
         * Marks its requests as cacheable and low priority, which sends them to the cache queue
         * under the tag "cache".
         */
        public fun getBackgroundConnection(): RestClient {
            if (background_connection == null) {
                background_connection = RestClient()
                background_connection!!.connection_timeout = 10 * 1000
                background_connection!!.connection_retries = 1
                background_connection!!.is_cache = true
                background_connection!!.priority = Request.Priority.LOW
            }
            return background_connection!!
        }

        /**
         * Used where a request should survive slow links: up to six attempts of 20 seconds each,
         * since retries = 5 and the backoff multiplier is 0.
         */
        public fun getReliableConnection(): RestClient {
            if (reliable_connection == null) {
                reliable_connection = RestClient()
                reliable_connection!!.connection_timeout = 20 * 1000
                reliable_connection!!.connection_retries = 5
                reliable_connection!!.priority = Request.Priority.NORMAL
            }
            return reliable_connection!!
        }

        /**
         * Builds a fresh set of the arguments that go with every request. performRequest calls it
         * twice for a POST, once for the query string and once for the body.
         */
        public fun defaultArguments(): FormData {
            val arguments = FormData()

            arguments.put("version", "8.2.13-android")
            arguments.put("os-version", Build.VERSION.RELEASE)
            arguments.put("lang", Locale.getDefault().toString())
            arguments.put("usertype", userType)
            arguments.put("uuid", uniqueID)
            arguments.put("timezone", TimeZone.getDefault().id)

            // The token is added only when the session reports one. If hasToken is true but token
            // is null, the literal "NoTokenFound" is sent instead.
            if (SessionManager.getInstance().hasToken()) {
                arguments.put("token", SessionManager.getInstance().token ?: "NoTokenFound")
            }

            return arguments
        }

        /**
         * Shared bitmap loader on the app's request queue, backed by an in-memory LRU cache.
         */
        val imageLoader: ImageLoader = ImageLoader(AppController.instance!!.requestQueue, object : ImageLoader.ImageCache {
            // The memory limit is converted to kilobytes and one eighth of it is used. For
            // example, a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB of
            // bitmaps.
            val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            val cacheSize = maxMemory / 8

            internal var cache = object : LruCache<String, Bitmap>(cacheSize) {
                // Returns the size in kilobytes so it matches cacheSize. For example, a 1000x1000
                // ARGB_8888 bitmap is 4,000,000 bytes, which counts as 3906.
                override fun sizeOf(key: String, value: Bitmap): Int {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return value!!.byteCount / 1024
                }
            }

            override fun getBitmap(url: String?): Bitmap? {
                // A null or empty URL is a cache miss, so the loader fetches the image instead.
                return url?.takeIf { it.isNotEmpty() }?.let { cache.get(it) }
            }

            override fun putBitmap(url: String?, bitmap: Bitmap) {
                // Bitmaps with a null URL are dropped rather than cached.
                url?.let { cache.put(it, bitmap) }
            }
        })

        /**
         * Returns true only when Play services reports SUCCESS. Otherwise it shows a long toast
         * with the matching reason, logs a NoPlayServicesWarning and returns false without
         * throwing.
         */
        internal fun checkPlayServices(activity: Activity): Boolean {
            val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)

            // SUCCESS has no branch of its own, so on success error_str holds the generic "other"
            // text. It is only logged on that path.
            val error_str = when (resultCode){
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> activity.getString(R.string.app_play_services_service_version_update_required)
                    ConnectionResult.SERVICE_DISABLED -> activity.getString(R.string.app_play_services_service_disabled)
                    ConnectionResult.SERVICE_MISSING -> activity.getString(R.string.app_play_services_service_missing)
                    ConnectionResult.SERVICE_UPDATING -> activity.getString(R.string.app_play_services_service_updating)
                    ConnectionResult.SERVICE_INVALID -> activity.getString(R.string.app_play_services_service_invalid)
                    else -> activity.getString(R.string.app_play_services_other)
                }

            return if (resultCode != ConnectionResult.SUCCESS) {
                AlmaLog.d(error_str)

                // Showing the toast can throw, for example from a thread that cannot show UI. It
                // is caught so the check still returns false.
                try{
                    Toast.makeText(activity, error_str, Toast.LENGTH_LONG).show()
                } catch (e: RuntimeException ){
                    AlmaLog.d("Toast was not able to be loaded")
                }

                val err = NoPlayServicesWarning()
                AlmaLog.e(err)
                false
            } else {
                AlmaLog.d(error_str)
                true
            }
        }

        /**
         * Joins the parameters as name=value pairs separated by "&", in the order toList returns
         * them. Only values are URL-encoded as UTF-8, not names. For example, q = "a b" and lang =
         * "nl_NL" give "q=a+b&lang=nl_NL". An empty FormData gives "".
         */
        @Throws(UnsupportedEncodingException::class)
        public fun queryStringFromHashmap(params: FormData) : String{
            val query = StringBuilder()

            for (item in params.toList()) {
                val valueurl = URLEncoder.encode(item.value, Charset.forName("UTF-8").name())
                if (query.isNotEmpty()) {
                    query.append("&")
                }
                query.append(item.name).append("=").append(valueurl)
            }


            return query.toString()
        }

        /**
         * Never thrown here; it is only passed to AlmaLog.e so the missing Play services shows up
         * in error reports.
         */
        class NoPlayServicesWarning : Exception(Translations.app_play_services_service_missing)

    }

    /**
     * Parses the "page" object of the reply into a Page under parent. A missing or malformed page
     * reaches callback.fail instead of success.
     */
    public fun searchWithQuery(url: String, query: String, parent: Node?, callback: ResponsePageCallback){
        val parameters = FormData()
        parameters.put("q", query)
        // Cancels every request still queued under the "search" tag before sending the new one.
        // Earlier searches therefore stop delivering results once a newer query starts. On a cache
        // client the new request is queued under "cache", so it is not covered by this cancel.
        if(AppController.instance != null){
            AppController.instance!!.cancelPendingRequests("search")
        }
        this.performRequest(Request.Method.GET, url, parameters, object: RestClient.ResponseCallback{
            override fun success(response: JSONObject) {
                try {
                    val page = Page(response.getJSONObject("page"),parent)
                    callback.success(page)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callback.fail(e)
                }
            }

            override fun fail(error: Exception) {
                callback.fail(error)
            }
        }, "search" )
    }

    /**
     * Unlike the other logins, this one uses GET, and the endpoint can be overridden through url.
     */
    public fun loginWithGuest(callback: RestClient.ResponseCallback, url:String = "v3/view/authenticate"){
        val parameters = FormData()
        parameters.put("logintype", "guest")
        this.get(url, parameters, callback)
    }

    public fun loginWithFacebook(userid: String, authToken: String, callback: RestClient.ResponseCallback){
        val parameters = FormData()
        parameters.put("userid", userid)
        parameters.put("authtoken", authToken)
        parameters.put("logintype", "facebook")
        this.post("v3/view/authenticate", parameters, callback)
    }

    public fun loginWithGemeente(postalcode: String, callback: RestClient.ResponseCallback){
        val parameters = FormData()
        parameters.put("username", postalcode)
        parameters.put("logintype", "citizen")
        this.post("v3/view/authenticate", parameters, callback)
    }

    public fun loginWithCredentials(username: String, password: String, callback: RestClient.ResponseCallback){
        val parameters = FormData()
        parameters.put("username", username)
        parameters.put("password", password)
        parameters.put("logintype", "user")
        this.post("v3/view/authenticate", parameters, callback)
    }

    /**
     * Sends no arguments of its own. The server sees only the defaultArguments, including the
     * token when the session has one.
     */
    public fun loginWithCurrentSession(callback: RestClient.ResponseCallback){
        val parameters = FormData()
        this.post("v3/view/authenticate", parameters, callback)
    }

    /**
     * If the link already carries content, it is passed to callback.success synchronously and no
     * request is made.
     */
    public fun get(link: Link, arguments: FormData, callback: ResponseCallback){
        // If they already requested the content we return it here, always!
        val content = link.content
        // When auto_clear_content is set, the content is cleared before it is delivered, so it is
        // served only once. The next call with the same link goes to the network.
        if (link.auto_clear_content){
            link.content = null
        }
        if  (content != null){
            callback.success(content)
        } else {
            this.performRequest(Request.Method.GET, link.url, arguments, callback, "default")
        }

    }

    public fun get(path: String, arguments: FormData, callback: ResponseCallback){

        this.performRequest(Request.Method.GET, path, arguments, callback, "default")
    }

    public fun delete(path: Link, arguments: FormData, callback: ResponseCallback){
        this.performRequest(Request.Method.DELETE, path.url, arguments, callback, "default")
    }

    public fun post(path: Link, arguments: FormData, callback: ResponseCallback){
        this.performRequest(Request.Method.POST, path.url, arguments, callback, "default")
    }

    public fun post(path: String, arguments: FormData, callback: ResponseCallback){
        this.performRequest(Request.Method.POST, path, arguments, callback, "default")
    }

    /**
     * Sends the file through VolleyFileSend with Volley's default retry policy and the tag
     * "Postrequest". It does not use this client's timeout, retries, priority or cache flag. The
     * reply is parsed as JSON and passed on without checking its status field; a reply that is not
     * JSON goes to callback.fail. AppController.instance must exist, or the !! throws.
     */
    public fun doFileUploadRequest(url: String, filename: String, file: File, callback: ResponseCallback, progress_call: (Long, Int) -> Unit){
        // Forwards the upload progress to the given callback
        class Progress(val progress_call: (Long, Int) -> Unit) : VolleyFileSend.MultipartProgressListener {
            override fun transferred(transfered: Long, progress: Int) {
                progress_call(transfered, progress)
            }
        }

        val retryPolicy = DefaultRetryPolicy()

        val mr = VolleyFileSend(url,Response.ErrorListener { err ->
            callback.fail(err)
        },

                Response.Listener<String> { response ->
                    AlmaLog.d("the returned data " + response + " ")
                    try {
                        val json_obj = JSONObject(response)
                        callback.success(json_obj)
                    } catch (e: Exception){
                        callback.fail(e)
                    }
                },
                file,
                file.length(),
                null,
                RestClient.defaultArguments().toMap(),
                filename,
                Progress(progress_call)
        )
        mr.setRetryPolicy(retryPolicy)
        mr.setTag("Postrequest")
        AppController.instance!!.enqueueRequest(mr)
    }

    /**
     * Central path for JSON requests. Volley's method constants are 0 for GET, 1 for POST and 3
     * for DELETE, which the numeric checks below rely on. Any failure, whether transport, server
     * status or parsing, ends in exactly one callback.fail. The one exception is a missing
     * AppController, where only a log entry is written.
     */
    private fun performRequest(method: Int, path: String, parameters: FormData, callback: ResponseCallback, tag: String) {
        class CustomJsonObjectRequest (
                method: Int,
                url: String,
                requestBody: String,
                listener: Response.Listener<JSONObject>,
                errorListener: Response.ErrorListener,
                val custom_priority: Request.Priority) :
                JsonObjectRequest(method, url, requestBody, listener, errorListener) {

            /**
             * Makes Volley send the body as form data rather than JSON, in Volley's parameter
             * encoding.
             */
            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded; charset=" + paramsEncoding
            }

            override fun getPriority(): Request.Priority {
                return custom_priority
            }

        }

        try {

            // Add connection default arguments
            parameters.putAll(RestClient.defaultArguments())
            val query_string: String
            var post_parameters = ""

            val login_url = getBaseUrl()

            // For a POST, only the defaults go in the URL and all parameters, defaults included,
            // go in the body. Every other method puts everything in the query string and sends an
            // empty body.
            if ( method == 1 ) {
                query_string = login_url + path + "?" + RestClient.queryStringFromHashmap(RestClient.defaultArguments())
                post_parameters = RestClient.queryStringFromHashmap(parameters)
            } else {
                query_string = login_url + path + "?" + RestClient.queryStringFromHashmap(parameters)
            }

            val str_method = when (method) {
                0 -> "GET"
                1 -> "POST"
                3 -> "DELETE"
                else -> "UNKNOWN"
            }

            // Start building up the request.
            if(AppController.is_test_app){
                AlmaLog.i("Testing curl request:")
                AlmaLog.i("\"curl -s -X " + str_method + " --data '" + post_parameters + "'  '" + query_string + "' | jq '.'\"")
            }

            // When the proxy flag is on, a copy of the request, with its method, full URL and
            // every parameter, is posted to a debug endpoint. This happens without waiting, and
            // the real request is still sent afterwards. An answer other than "OK" is only logged.
            if (RestClient.getUse_proxy()) {
                val debug_params = HashMap<String, String>()
                debug_params["request_test_type"] = str_method
                debug_params["request_test_checksystem"] = query_string
                debug_params["uuid"] = parameters.get("uuid") ?: "unknown"

                for (item in parameters.toList()) {
                    debug_params.put(item.name, item.value)
                }

                val proxy_query_string = "https://debug.example/checksystem/debug/insert/"

                val proxy_request = object : StringRequest(com.android.volley.Request.Method.POST, proxy_query_string,
                        Response.Listener { response ->
                            if (response != "OK") {
                                AlmaLog.d("THE PROXY DID NOT GET `OK` BACK!!!\n values:\n")
                                AlmaLog.d(response)
                            }
                        },
                        Response.ErrorListener { error ->
                            error.printStackTrace()
                        }){

                    override fun getParams() : MutableMap<String, String>{
                        return debug_params
                    }

                    override fun getHeaders() : MutableMap<String, String>{
                        val params = HashMap<String, String>()
                        params.put("Content-Type", "application/x-www-form-urlencoded")
                        return params
                    }
                }

                if (AppController.instance != null) {
                    try {
                        AppController.instance!!.enqueueRequest(proxy_request)
                    } catch(e: NullPointerException) {
                        AlmaLog.e(e)
                        callback.fail(Exception("Could not find the connection"))
                    }
                }
            }

            val jsObjRequest = CustomJsonObjectRequest(method, query_string, post_parameters, com.android.volley.Response.Listener<JSONObject>() { response ->
                try {
                    val status_code = response.getInt("status")

                    // Status 1 means success. A session token in the reply refreshes the stored
                    // session before callback.success runs, so the callback already sees the new
                    // token.
                    if (status_code == 1){

                        if (response.has("session") && response.getJSONObject("session").has("token")) {
                            // If there is session refresh to be updated there is:
                            val new_token = response.getJSONObject("session").getString("token")
                            SessionManager.getInstance().updateSession(new_token)
                        }
                        callback.success(response)
                    }
                    else if ((status_code == 2) or (status_code == 3) or (status_code == 4))  {
                        // The request was not successful
                        val error = response.optString("message", Translations.app_error_wrong_error_code)

                        callback.fail(Exception(error))
                    }
                    else {

                        val error = response.optString("message", Translations.unknown_error(1))
                        callback.fail(Exception(error))
                    }
                } catch (e: JSONException) {
                    // something went wrong with the response, we fail
                    callback.fail(e)
                    AlmaLog.e(e)
                }
            },

            com.android.volley.Response.ErrorListener() { error ->
                if (error is NoConnectionError || error is NetworkError || error is TimeoutError || error.cause is UnknownHostException) {
                    val default_error_message = Translations.app_error_no_connection
                    handleErrorMessage(callback, error, default_error_message)
                } else if (error is ServerError){
                    // Server message returned
                    val default_error_message = Translations.app_error_server
                    handleErrorMessage(callback, error, default_error_message)
                } else if (error is AuthFailureError) {
                    val default_error_message = Translations.app_error_authenticate
                    handleErrorMessage(callback, error, default_error_message)
                } else if (error.cause is JSONException) {
                    // Upstream threw a malformed JSON

                    // Do logging for the error:
                    val reporting_event = CustomEvent("Connection error")
                    reporting_event.putCustomAttribute("Error type", error.javaClass.name.toString())
                    AlmaLog.event(reporting_event)
                    AlmaLog.client_error(error)

                    val description = "Data from server is invalid"

                    callback.fail(Exception(description))
                } else {
                    // Unknown kind of error
                    val default_error_message = Translations.unknown_error(2)
                    handleErrorMessage(callback, error, default_error_message)
                }
            }, priority)

            // The backoff multiplier of 0 keeps every retry at the same timeout instead of growing
            // it.
            jsObjRequest.setRetryPolicy(DefaultRetryPolicy(
                    connection_timeout,
                    connection_retries,
                    0f
            ))

            val appConInstance = AppController.instance
            if (appConInstance != null) {
                try {
                    // Cache clients ignore the caller's tag, so cancelPendingRequests with that
                    // tag does not reach their requests.
                    if (!is_cache) {
                        appConInstance.enqueueRequest(jsObjRequest, tag)
                    } else {
                        appConInstance.enqueueCacheRequest(jsObjRequest, "cache")
                    }
                } catch (e: NullPointerException) {
                    AlmaLog.e(e)
                    val no_connection = Translations.app_error_no_connection
                    callback.fail(Exception(no_connection))
                }
            } else{
                // With no AppController, the request is never sent and no callback is invoked.
                AlmaLog.e("AppController instance is not available anymore?")
            }

        } catch(e: UnsupportedEncodingException) {
            AlmaLog.e(e)
            callback.fail(e)
        }
    }

    /**
     * Picks the text for a failed request. A JSON body with "message" gives that message. A JSON
     * body without it gives the default. A body that is not JSON gives the default followed by
     * ErrorCodes(2), and no body gives the default followed by ErrorCodes(1). Each path calls
     * callback.fail exactly once.
     */
    private fun handleErrorMessage(callback: ResponseCallback, error: VolleyError, default_error_message: String) {
        if (error.networkResponse?.data != null) {
            try {
                val obj_str = String(error.networkResponse.data, Charsets.UTF_8)
                val return_json = JSONObject(obj_str)
                val error_message = return_json.optString("message", default_error_message)

                // Log the connection error:
                val new_login_event = CustomEvent("Connection error")
                new_login_event.putCustomAttribute("Error type", error_message)
                AlmaLog.event(new_login_event)

                // Execute the fail call back:
                val err = Exception(error_message)
                callback.fail(err)
                // Create a report for upstream
                AlmaLog.client_error(error)

            } catch (e: JSONException) {

                AlmaLog.d("Could not create JSON from the return data")
                AlmaLog.d("FAILED REQUEST DATA:")
                var str = "Unkown data"
                // The body is read again here because the JSON parse failed. If that read also
                // throws, the placeholder text is logged.
                try{
                    str = String(error.networkResponse.data, Charsets.UTF_8)
                } catch (e: Exception){
                    // Keep the placeholder text when the data can't be read
                }
                AlmaLog.d(str)

                // This path records its event under "Login error", while the other two paths
                // record theirs under "Connection error".
                val new_login_event = CustomEvent("Login error")
                new_login_event.putCustomAttribute("Error type", "MALFORMED_JSON")
                AlmaLog.event(new_login_event)


                var error_message = "$default_error_message ${ErrorCodes(2).toString()}"

                // Execute the fail call back:
                val err = Exception(error_message)
                callback.fail(err)

                // Make log call:
                AlmaLog.e(e)
            }

        } else {
            val new_login_event = CustomEvent("Connection error")
            new_login_event.putCustomAttribute("Error type", "NO_DATA")
            AlmaLog.event(new_login_event)

            var error_message = "$default_error_message ${ErrorCodes(1).toString()}"

            // Execute the fail call back:
            val err = Exception(error_message)
            callback.fail(err)
            // create a log for upstream
            AlmaLog.e(error)
        }
    }


    /**
     * Receives the whole reply object on success, or an Exception whose message is ready to show
     * to the user.
     */
    interface ResponseCallback{
        fun success(response: JSONObject)
        fun fail(error: Exception)
    }

    /**
     * Same contract as ResponseCallback, but success gets a parsed Page; searchWithQuery is the
     * method that uses it.
     */
    interface ResponsePageCallback{
        fun success(response: Page)
        fun fail(error: Exception)
    }
}
