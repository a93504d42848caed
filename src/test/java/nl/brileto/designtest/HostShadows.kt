package nl.brileto.designtest

import android.content.Context
import android.support.multidex.MultiDex
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The host's part: a JVM has no secondary dex files to install (robolectric.properties). */
@Implements(MultiDex::class)
class ShadowMultiDex {
    companion object {
        @JvmStatic @Implementation
        fun install(context: Context) {}
    }
}

/** The host's part: a JVM has no Android native library folder; SoLoader loads as in its tests. */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic @Implementation
        fun init(context: Context, flags: Int) = SoLoader.setInTestMode()
    }
}
