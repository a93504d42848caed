/*
 * Keeps fetched JSON pages in one shared map keyed by a link's trimmed URL, and each entry decides
 * for itself whether it is still fresh. The sign of the link's preloading_time when the page is
 * stored picks the mode: positive means version-checked, negative means a timeout in seconds, and
 * zero means the entry is never valid. Lookups through get run the validity check first and return
 * null for stale entries.
 */
package nl.brileto.designtest.utilities

import java.util.Date
import kotlin.math.abs

import nl.brileto.designtest.structure.Link

import org.json.JSONObject

class CacheObject(page: JSONObject, link: Link) {

    enum class Mode {
        VERSION, TIMEOUT, NO_CACHE
    }

    val page: JSONObject
    val cache_start: Date
    val cacheMode: Mode
    val cache_time: Long
    val cache_version: Int

    init {
        this.page = page
        this.cache_start = Date()
        // For example, -30 gives TIMEOUT with an expiry 30 seconds after creation, and 5 gives
        // VERSION.
        this.cacheMode = if (link.preloading_time > 0) Mode.VERSION else if (link.preloading_time < 0) Mode.TIMEOUT else Mode.NO_CACHE
        this.cache_time = (cache_start.time / 1000) + abs(link.preloading_time)
        this.cache_version = link.preloading_time
    }

    fun cacheIsValid(link: Link): Boolean {
        if (cacheMode == Mode.VERSION) {
            // A stored version of 3 stays valid while the link reports 3 or less, and 4 makes it
            // stale.
            return link.preloading_time <= this.cache_version
        } else if (cacheMode == Mode.TIMEOUT) {
            // valid until the timeout moment has passed
            return (Date().time / 1000) < this.cache_time
        }
        return false
    }

    fun getJson(): JSONObject {
        return page
    }

    companion object {

        val storage = LinkedHashMap<String, CacheObject>()

        fun inCache(key: Link): Boolean {
            var res = false
            val cacheObject = storage[linkToKey(key)]
            if (cacheObject != null) {
                res = cacheObject.cacheIsValid(key)
                print(res)
            }
            return res
        }

        operator fun set(key: Link, value: JSONObject) {
            val cache = CacheObject(value, key)
            // Non-intern links map to an empty key, so they are never stored.
            if(!CacheObject.linkToKey(key).isBlank())
                if(!linkToKey(key).contains("like"))
                    storage[CacheObject.linkToKey(key)] = cache
        }

        operator fun get(key: Link): CacheObject? {
            // Stale entries stay in storage, and only remove or clearAll drop them.
            return if (inCache(key)) storage[CacheObject.linkToKey(key)] else null;
        }

        fun remove(key: Link): CacheObject? {
            return storage.remove(CacheObject.linkToKey(key))
        }

        fun clearAll() {
            storage.clear()
        }

        fun linkToKey(key: Link): String {
            var tempKey: String = ""
            if (key.equalsType(Link.Types.InternLink))
                tempKey = key.url!!.trim()
            return tempKey
        }
    }
}
