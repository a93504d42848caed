/*
 * Wraps one packed ARGB integer as a color value, built from an integer, a hex string or a JSON
 * description, and offers channel access, derived colors and contrast measures. The companion
 * object holds fixed palette colors and lookups that ask a Node for a named theme color through
 * colorWithName. The channel properties and setAlpha change this instance in place, while lighten,
 * makeDarker, inverseColor and the other derivations return a new AppColor. A JSON description may
 * also fill the gradient lists, and color is then taken from the first gradient stop.
 */
package nl.brileto.designtest.utilities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.graphics.ColorUtils
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class AppColor {

    /**
     * Packed ARGB value with alpha in bits 24–31, then red, green and blue. Every constructor
     * assigns it, so it needs no initializer.
     */
    private var color: Int
    /**
     * Filled only by the JSON constructor for a horizontal-gradient; both lists are mapped from
     * the same array, so index i of one pairs with index i of the other.
     */
    var gradient_colors: List<Int> = emptyList()
    var gradient_percentages: List<Float> = emptyList()
    var type: String = "normal"


    companion object {

        /* CLASSI COLORS */
        val classi_blue =  AppColor("#285A9B")
        val classi_red =  AppColor("#FA4124")
        val classi_yellow =  AppColor("#F9B233")
        val classi_green =  AppColor("#91CD14")
        val classi_grey =  AppColor("#CED0D2")


        /**
         * Returns count colors that keep the saturation and lightness of base, with the hue moved
         * on by 360 / count degrees (integer division) for each color. For example, count 4 gives
         * steps of 90, so a base hue of 10 yields 100, 190, 280 and 10, and the base hue comes
         * last. A count of zero throws ArithmeticException.
         */
        fun colorWheel(base: AppColor, count: Int) : List<AppColor> {
            val hsl = floatArrayOf(1f, 2f, 3f, 4f)
            ColorUtils.colorToHSL(base.toInt(), hsl)
            val steps: Int = (360 / count)

            val destination = arrayListOf<AppColor>()
            for (i in 0 until count) {
                // rotate the hue one step further for each color
                hsl[0] = (hsl[0] + steps) % 360
                val c = ColorUtils.HSLToColor(hsl)
                destination.add(AppColor(c))
            }
            return destination
        }

        /**
         * Most lookups below pass one Node.Colors key to the node's colorWithName, so the value
         * comes from the node, not from this class.
         */
        fun baseColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.BaseColor)
        }

        fun backgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.BackgroundColor)
        }

        fun lowlightColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.LowlightColor)
        }

        fun separatorColor(widget: Node):AppColor {
            return widget.colorWithName(Node.Colors.SeparatorColor)
        }

        fun contrastColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.ContrastColor)
        }

        fun textColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.TextColor)
        }

        fun placeholderColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.PlaceholderColor)
        }

        fun brandBackground(widget: Node) : AppColor {
            return widget.colorWithName(Node.Colors.BrandBackgroundColor)
        }

        /**
         * Ignores widget and returns a new white each time.
         */
        fun invertedTextColor(widget: Node) : AppColor {
            return white()
        }

        fun highlightColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.HighlightColor)
        }

        fun selectedTabBackgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.SelectedTabBackgroundColor)
        }

        fun deselectedTabBackgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.DeselectedTabForegroundColor)
        }

        fun selectedIconColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.SelectedIconColor)
        }

        fun deselectedIconColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.DeselectedIconColor)
        }

        fun topBarTextColor(widget: Node) : AppColor {
            return widget.colorWithName(Node.Colors.TopBarTextColor)
        }

        fun topBarColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.TopBarColor)
        }

        fun headerTextColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.HeaderTextColor)
        }

        fun headerBackgroundColor(widget: Node): AppColor {
            return widget.colorWithName(Node.Colors.HeaderBackgroundColor)
        }



        /* COLORS */
        fun imageMaskBackground() = AppColor("#f2f2f2")
        fun transparent() = AppColor(0)
        fun white() = AppColor(0xffffffff.toInt())
        fun black() = AppColor(0xff000000.toInt())
        fun grey() = AppColor("#888888")
        fun lightgrey() = AppColor("#AAAAAA")
        fun platinum() = AppColor("#E5E4E2")
        fun red() = AppColor("#FF0000")

        fun linkColor(widget: Widget): AppColor {
            return widget.colorWithName(Node.Colors.LinkColor)
        }

        fun transparentColor(node : Node): AppColor? {
            return transparent()
        }

        fun subtitleColor(node: Node): AppColor? {
            return node.colorWithName(Node.Colors.SubTitleColor)
        }
    }

    var alpha: Int
        get() {
            // Uses ushr so that full alpha reads as 255, not as a negative number.
            return (color and 0xff000000.toInt()) ushr 24
        }
        set(value) {
            // Each channel setter clears its own byte and ORs in value and 0xff, so 256 stores 0
            // and the other channels stay untouched.
            color = (color and 0x00ffffff) or ((value and 0xff) shl 24)
        }

    var red: Int
        get() {
            return (color and 0x00ff0000) shr 16
        }
        set(value) {
            color = (color and 0xff00ffff.toInt()) or ((value and 0xff) shl 16)
        }

    var green: Int
        get() {
            return (color and 0x0000ff00) shr 8
        }
        set(value) {
            color = (color and 0xffff00ff.toInt()) or ((value and 0xff) shl 8)
        }

    var blue: Int
        get() {
            return (color and 0x000000ff) shr 0
        }
        set(value) {
            color = (color and 0xffffff00.toInt()) or ((value and 0xff) shl 0)
        }

    /**
     * Fully transparent black (0) maps to opaque black. Otherwise the weighted brightness on a
     * 0–255 scale picks white or black: pure blue gives 114*255/1000 = 29, which is below 128, so
     * the result is white.
     */
    fun inverseColor(): AppColor {
        if (this.color == 0) {
            return AppColor(0xff000000.toInt())
        }

        val y = (299 * this.red + 587 * this.green + 114 * this.blue) / 1000
        return AppColor(if (y < 128) 0xffffffff.toInt() else 0xff000000.toInt())
    }

    fun halfAlpha(): AppColor {
        // Alphas above 128 are halved and all others become 100, so 255 gives 127 while 50 rises
        // to 100.
        val beside_alpha = if (this.alpha > 128) this.alpha / 2 else 100
        val new_color = Color.argb(beside_alpha, this.red, this.green, this.blue)
        return AppColor(new_color)
    }

    /**
     * Mutates this instance and returns it for chaining. new_alpha is a fraction, so 0.5 gives
     * 127.
     */
    fun setAlpha(new_alpha: Double): AppColor {
        this.alpha = (255 * new_alpha).toInt()
        return this
    }

    fun lighten(x: Int): AppColor {
        // Scales each RGB channel by x percent with integer math and keeps alpha, so x = 50 turns
        // a red of 200 into 100.
        val new_color = Color.argb(this.alpha, this.red * x / 100, this.green *  x / 100, this.blue *  x / 100)
        return AppColor(new_color)
    }

    fun toColorDrawable(): ColorDrawable {
        return ColorDrawable(this.color)
    }

    fun toInt(): Int {
        return this.color
    }


    override fun toString(): String {
        // Produces #aarrggbb in lowercase hex, with alpha first; opaque red gives #ffff0000.
        val color = "%02x%02x%02x%02x".format(this.alpha, this.red, this.green, this.blue)
        return "#$color"
    }

    //Constructor
    constructor(set_color: Int){
        this.color = set_color
    }

    /**
     * Needs a type key, because getString throws if it is missing. For horizontal-gradient, each
     * entry must have a color string for Color.parseColor and a percentage string parsed as Float.
     * color becomes the first stop, or opaque red when the list is empty; any other type sets
     * opaque green.
     */
    constructor(set_color: JSONObject){
        this.gradient_colors = emptyList()
        this.gradient_percentages = emptyList()
        this.type = "normal"
        this.type = set_color.getString("type")
        if (this.type == "horizontal-gradient") {
            val colors = set_color.getJSONObjectArray("colors")
            this.gradient_colors = colors.map { Color.parseColor(it.getString("color")) }
            this.gradient_percentages = colors.map { it.getString("percentage").toFloat()  }
            this.color = this.gradient_colors.firstOrNull() ?: 0xFFFF0000.toInt()
        } else {
            this.color = 0xFF00FF00.toInt()
        }
    }

    /**
     * A string that is not an optional # followed only by hex digits is logged and becomes
     * 0xff888888. A string that passes the regex but that Color.parseColor rejects, such as one
     * with no leading # or with a digit count other than six or eight, is logged and becomes
     * opaque black.
     */
    constructor(color_string: String){
        this.gradient_colors = emptyList()
        this.gradient_percentages = emptyList()
        this.type = "normal"


        this.color = try {
            val match_color = Regex("^#?[a-fA-F0-9]+$")
            if (match_color.matches(color_string)) {
                Color.parseColor(color_string)
            } else {
                AlmaLog.d("INCORRECT COLOR $color_string")
                0xff888888.toInt() // color is wrong
            }
        } catch (e: Exception) {
            AlmaLog.d("Color is wrong: $color_string")
            AlmaLog.e(e)
            0xFF000000.toInt() // color is wrong
        }
    }

    fun makeLighter(perc: Float): AppColor {
        val hsv = floatArrayOf(0.0f, 0.0f, 0.0f)
        Color.colorToHSV(this.toInt(), hsv)
        // Multiplies the HSV value by 1 + perc, so 0.2 raises 0.5 to 0.6. Alpha is carried over
        // unchanged.
        hsv[2] *= (1 + perc)
        val new_color = Color.HSVToColor(this.alpha, hsv)
        return AppColor(new_color)
    }

    fun makeDarker(perc: Float): AppColor {

        val hsv = floatArrayOf(0.0f, 0.0f, 0.0f)
        Color.colorToHSV(this.toInt(), hsv)
        // A perc of 0.2 scales the HSV value by 0.8.
        hsv[2] *= (1 - perc)
        val new_color = Color.HSVToColor(this.alpha, hsv)
        return AppColor(new_color)
    }

    fun isLightColor(): Boolean {
        val brightness: Int = (299 * this.red + 587 * this.green + 114 * this.blue) / 1000
        // Brightness is on the 0–255 scale, so light is above its half.
        return brightness > 255 * 0.5
    }

    fun isContrasting(otherColor: AppColor): Boolean {
        // Only a ratio strictly above 1.5 passes, so two equal colors, with a ratio of 1, fail.
        val minimumContrastRatio = 1.5
        return contrastRatio(otherColor) > minimumContrastRatio
    }

    fun contrastRatio(otherColor: AppColor): Float {
        // Adding 0.05 to both luminances keeps the ratio finite for black: white against black
        // gives 1.05 / 0.05 = 21.
        val l1 = max(this.luminance(), otherColor.luminance())
        val l2 = min(this.luminance(), otherColor.luminance())
        return (l1 + 0.05f) / (l2 + 0.05f)
    }

    /**
     * Converts each sRGB channel to linear light and then weights green most. The weights sum to
     * 1, so white yields 1 and black yields 0.
     */
    fun luminance(): Float {
        // Channels enter scaled from 0–255 to 0–1.
        val linear: (Float) -> Float = { value ->
            if (value < 0.03928) value / 12.92f else ((value + 0.055) / 1.055).pow(2.4).toFloat()
        }

        val componentsArray: List<Float> = listOf(
                linear(this.red / 255f),
                linear(this.green / 255f),
                linear(this.blue / 255f)
        )

        return (componentsArray[0] * 0.2126f) + (componentsArray[1] * 0.7152f) + (componentsArray[2] * 0.0722f)
    }
}
