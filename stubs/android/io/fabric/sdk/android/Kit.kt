// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served): the type of what Fabric.Builder.kits takes.
package io.fabric.sdk.android

abstract class Kit
