// Stand-in for Fabric (io.fabric.sdk.android, not served): Builder(context).kits(...).build() and
// Fabric.with(fabric), which keeps the started instance and its kits.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val context: Context, val kits: List<Kit>) {

    class Builder(private val context: Context) {
        private val kits = ArrayList<Kit>()

        fun kits(vararg kits: Kit): Builder {
            this.kits.addAll(kits)
            return this
        }

        fun build(): Fabric = Fabric(context.applicationContext ?: context, kits.toList())
    }

    companion object {
        /** The instance passed to [with], or null before that. */
        @Volatile
        var singleton: Fabric? = null
            private set

        @JvmStatic
        fun with(fabric: Fabric): Fabric {
            singleton = fabric
            return fabric
        }
    }
}
