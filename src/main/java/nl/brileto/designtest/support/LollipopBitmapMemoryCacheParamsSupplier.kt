package nl.brileto.designtest.support

import android.app.ActivityManager
import android.os.Build
import com.facebook.common.internal.Supplier
import com.facebook.common.util.ByteConstants
import com.facebook.imagepipeline.cache.MemoryCacheParams

class LollipopBitmapMemoryCacheParamsSupplier(private val activityManager: ActivityManager) : Supplier<MemoryCacheParams> {

    override fun get(): MemoryCacheParams {
        // From Lollipop on, the cache and its eviction queue each hold at most one entry, whatever
        // maxCacheSize allows.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MemoryCacheParams(maxCacheSize, // Max total size of elements in the cache
                1,  // Max entries in the cache
                1, // Max total size of elements in eviction queue
                1, // Max cache entries in eviction queue
                1) // Max size of any object entry in eviction queue
        } else {
            MemoryCacheParams(maxCacheSize, // Max total size of elements in the cache
                256,  // Max entries in the cache
                Integer.MAX_VALUE, // Max total size of elements in eviction queue
                Integer.MAX_VALUE, // Max cache entries in eviction queue
                Integer.MAX_VALUE) // Max size of any object entry in eviction queue
        }
    }

    private val maxCacheSize: Int
        get() {
            // memoryClass is in MB.
            val maxMemory = Math.min(activityManager.memoryClass * ByteConstants.MB, Integer.MAX_VALUE)

            // For example, a memoryClass of 16 gives 4 MB and 48 gives 6 MB. A memoryClass of 192
            // gives 192 / 4 = 48 MB.
            return if (maxMemory < 32 * ByteConstants.MB) {
                4 * ByteConstants.MB
            } else if (maxMemory < 64 * ByteConstants.MB) {
                6 * ByteConstants.MB
            } else
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    // At Gingerbread or older, even large heaps get a fixed 8 MB.
                    8 * ByteConstants.MB
                } else {
                    maxMemory / 4
                }
        }

}
