package nl.brileto.designtest.nativemodules.wieowie

import android.graphics.PointF

/**
 * One finger on the stage: its fill and ring colour, where it is, its state ("appearing",
 * "visible" or "disappearing") and the radius and progress of its appear/disappear animation.
 */
data class TouchPoint(
        var color: Int,
        var colorRing: Int,
        var point: PointF,
        var state: String,
        var radius: Double,
        var appearProgress: Double
)
