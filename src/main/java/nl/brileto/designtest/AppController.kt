package nl.brileto.designtest

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.crashlytics.android.Crashlytics
import com.facebook.FacebookSdk
import com.karumi.dexter.Dexter
import com.squareup.picasso.Picasso
import io.fabric.sdk.android.Fabric
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.PubKeyManager
import nl.brileto.designtest.utilities.Translations
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * This class is for setup of some global settings used troughout the app, such as the downloadqueue and
 * some default global settings. All this is loaded at the start of the app ( onCreate )
 */
class AppController : Application() {

    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * be loaded. Anything touched before this line must live in the main dex.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        //activate the whole crashreport thing
        val fabric = Fabric.Builder(this).kits(Crashlytics()).build()
        Fabric.with(fabric)
        AppController.picasso = Picasso.Builder(this)
            .listener(Picasso.Listener { _, uri, exception ->
                AlmaLog.d("Unavailable url: $uri ${exception.message}")
            })
            .build()
        Translations.updateLocale(this)
        // instance stays null until this point, so anything earlier in onCreate that reads
        // AppController.instance gets null.
        AppController.instance = this

        CalligraphyConfig.initDefault(null)
        // Both queues get the same socket factory from PubKeyManager, so cache requests connect
        // the same way as normal ones.
        val sf = PubKeyManager().createCerSafety(this)
        requestQueue = Volley.newRequestQueue(applicationContext, HurlStack(null, sf))
        requestQueueCache = Volley.newRequestQueue(applicationContext, HurlStack(null, sf))
        FacebookSdk.sdkInitialize(applicationContext)
        RestClient.uniqueID = DeviceID.uniqueID(this)
        RestClient.baseUrl = getString(R.string.server_url)
        RestClient.userType = getString(R.string.usertype)
        // Only the exact, case-sensitive string "true" turns the proxy on.
        RestClient.setUse_proxy(getString(R.string.use_proxy) == "true")
        MediaServerUtil.initFrescoLibrary(this)
        Dexter.initialize(this)
    }

    var requestQueue: RequestQueue? = null

    //for caches
    var requestQueueCache: RequestQueue? = null

    /**
     * Adds a request to the downloadqueue.
     * @param T                 is the request object (it can be string, boolean, etc...)
     * @param request           is the request you want to add to the downloadqueue
     * @param tag               is the custom tag (any string) that can be used when you want to cancel 1 or more requests
     */
    fun <T> enqueueRequest(request: Request<T>, tag: String = "") {
        // An empty tag becomes "default", so queued requests never have an empty tag.
        // cancelPendingRequests("default") cancels every request added without a tag.
        request.tag = if (tag.isEmpty()) "default" else tag
        // If onCreate has not run yet, the queue is null and the request is dropped without error.
        requestQueue?.add(request)
    }

    /**
     * Cancels a pending or in-progress request by tag. That way      you don't have to store the request itself, but you do have to know the tag you want to stop.
     * @param tag                 is the custom tag (any string) that can be used when you want to cancel 1 or more requests
     */
    fun cancelPendingRequests(tag: Any) {
        // Only the main queue is affected. Requests with the same tag in the cache queue keep
        // running.
        requestQueue?.cancelAll(tag)
    }

    /**
     * Adds a request to the cache queue.
     * @param T                 is the request object (it can be string, boolean, etc...)
     * @param request           is the request you want to add to the cache queue
     * @param tag               is the custom tag (any string) that can be used when you want to cancel 1 or more requests
     */
    fun <T> enqueueCacheRequest(request: Request<T>, tag: String = "") {
        request.tag = if (tag.isEmpty()) "default" else tag
        requestQueueCache?.add(request)
    }

    /**
     * Cancels a pending or in-progress request by tag. That way you don't have to store the request itself, but you do have to know the tag you want to stop.
     * @param tag                 is the custom tag (any string) that can be used when you want to cancel 1 or more requests
     */
    fun cancelCachePendingRequests(tag: Any) {
        requestQueueCache?.cancelAll(tag)
    }

    companion object {
        /**
         * This is true for every debug build, and otherwise only if the package string contains
         * "classi" (ignoring case). Being a var, it can change at runtime.
         */
        var is_classi = "nl.brileto.landbouwkring".contains("classi",true) || BuildConfig.BUILD_TYPE == "debug"
        val is_test_app: Boolean

        init {
            // This is true for debug builds, or if the package string contains "designtest"
            // (ignoring case).
            is_test_app = BuildConfig.BUILD_TYPE == "debug" || "nl.brileto.landbouwkring".contains("designtest",true)
        }

        var instance: AppController? = null
        var picasso: Picasso? = null
    }
}
