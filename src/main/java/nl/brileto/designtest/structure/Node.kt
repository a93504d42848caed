/*
 * Parses the optional "style" object of a JSON node into a per-node map of named colors and
 * resolves any requested color by searching this node, then its ancestors, then a fallback. The
 * init block fills the map once, at construction. colorWithName and colorWithNameNullable call
 * each other along the parent chain. Six colors fall back to another color or to white rather than
 * the default table. LinkColor is always computed from the contrast between other resolved colors,
 * never looked up.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONException
import org.json.JSONObject

open class Node(obj: JSONObject, parent: Node?) {
    /**
     * Null marks the root of the chain; root lookups end in the companion's defaults.
     */
    internal var parent: Node? = parent

    /**
     * Filled by init only for style keys that are present and non-null; because it is public and
     * mutable, entries can be replaced later and later lookups see the change.
     */
    var colors : MutableMap<Colors,AppColor> = mutableMapOf()

    /**
     * Resolves a color in three tiers: own map, then ancestors, then a fallback. For the six
     * special colors, the ancestor step goes through colorWithNameNullable, so a chain of three or
     * more nodes resolves a missing entry, and its fallback, on an ancestor. For example, a
     * TopBarColor set nowhere in a child, parent and root chain ends in
     * root.colorWithName(BaseColor).
     */
    fun colorWithName(stylename: Colors) : AppColor {
        if (stylename == Colors.TopBarColor) {
            return this.colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.BaseColor)
        } else if (stylename == Colors.TopBarTextColor) {
            return this.colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: AppColor.white()
        } else if (stylename == Colors.HeaderBackgroundColor) {
            return this.colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.BackgroundColor)
        } else if (stylename == Colors.HeaderTextColor) {
            return this.colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.TextColor)
        } else if (stylename == Colors.SelectedIconColor){
            return this.colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: AppColor.white()
        } else if (stylename == Colors.DeselectedIconColor){
            return this.colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.TextColor)
        } else if (stylename == Colors.LinkColor) {

            // Base is preferred when it contrasts with the background, then highlight, then a
            // fixed blue; each input is resolved through the full chain.
            val base = colorWithName(Colors.BaseColor)
            val background = colorWithName(Colors.BackgroundColor)
            val highlight = colorWithName(Colors.HighlightColor)
            return if (base.isContrasting(background)) {
                base
            } else if (highlight.isContrasting(background)) {
                highlight
            } else {
                AppColor.classi_blue
            }
        } else if (this.colors.containsKey(stylename)) {
            return this.colors[stylename]!!
        } else if (this.parent != null) {
            return this.parent!!.colorWithName(stylename)
        } else {
            return defaultColors(stylename)
        }
    }

    /**
     * Returns null only when this node lacks the entry and has no parent; otherwise the parent's
     * non-null colorWithName answers, including its fallbacks.
     */
    fun colorWithNameNullable(stylename: Colors): AppColor? {
        return if (this.colors.containsKey(stylename)) {
            this.colors[stylename]!!
        } else if (this.parent != null) {
            this.parent!!.colorWithName(stylename)
        } else {
            null
        }
    }

    init {
        // JSON key to enum mapping. LinkColor has no key, so styles can never set it.
        val styleNames = HashMap<String, Colors>()
        styleNames["base"] = Colors.BaseColor
        styleNames["contrast"] = Colors.ContrastColor
        styleNames["highlight"] = Colors.HighlightColor
        styleNames["text_color"] = Colors.TextColor
        styleNames["background"] = Colors.BackgroundColor
        styleNames["tab_low_light"] = Colors.DeselectedTabForegroundColor
        styleNames["tab_high_light_back"] = Colors.SelectedTabBackgroundColor
        styleNames["separator_color"] = Colors.SeparatorColor
        styleNames["foreground_color"] = Colors.ForegroundColor
        styleNames["lowlight_color"] = Colors.LowlightColor
        styleNames["header_text_color"] = Colors.HeaderTextColor
        styleNames["header_background_color"] = Colors.HeaderBackgroundColor
        styleNames["top_bar_color"] = Colors.TopBarColor
        styleNames["top_bar_text_color"] = Colors.TopBarTextColor
        styleNames["tab_high_icon"] = Colors.SelectedIconColor
        styleNames["tab_low_icon"] = Colors.DeselectedIconColor
        styleNames["branded_background"] = Colors.BrandBackgroundColor
        styleNames["placeholder"] = Colors.PlaceholderColor
        styleNames["subtitle"] = Colors.SubTitleColor

        val style = obj.optJSONObject("style")
        if (style != null) {
            // isNull is true for missing keys as well as JSON null, so both are skipped and leave
            // the color to inheritance.
            val availableStyleNames = styleNames.keys.filter{ style.has(it) && !style.isNull(it)}

            for (stylename in availableStyleNames) {
                try {
                    val value = style.get(stylename)
                    // A string and a nested object use different AppColor constructors; the object
                    // form also builds the gradient default below.
                    if (value is String) {
                        this.colors.set(styleNames[stylename]!!, AppColor(value))
                    } else if (value is JSONObject) {
                        this.colors.set(styleNames[stylename]!!, AppColor(value))
                    } else {
                        AlmaLog.e("Unknown color type '$stylename'!!")
                    }
                } catch (exception: JSONException) {
                    AlmaLog.e(exception)
                }
            }
        }
    }

    /**
     * Subclasses override this; the base node contributes an empty FormData.
     */
    open fun formData(): FormData {
        return FormData()
    }

    enum class DefaultColors(val color: AppColor) {
        BaseColor(AppColor("#dddddd"));
    }

    enum class Colors {
        BaseColor,
        ContrastColor,
        HighlightColor,
        TextColor,
        BackgroundColor,
        DeselectedTabForegroundColor,
        SelectedTabBackgroundColor,
        SeparatorColor,
        ForegroundColor,
        LowlightColor,
        HeaderBackgroundColor,
        HeaderTextColor,
        SelectedIconColor,
        DeselectedIconColor,
        TopBarColor,
        TopBarTextColor,
        LinkColor,
        BrandBackgroundColor,
        PlaceholderColor,
        SubTitleColor
    }

    companion object {
        /**
         * Prints on every call. TopBarColor, TopBarTextColor and LinkColor hit the else branch,
         * but colorWithName never passes them here, because their own branches handle them first.
         */
        fun defaultColors(style: Colors): AppColor {
            println("${style.toString()} From default colors!!")
            return when (style) {
                Colors.BaseColor -> AppColor("#dddddd")
                Colors.HighlightColor -> AppColor("#6b6b6b")
                Colors.BackgroundColor -> AppColor("#ffffff")
                Colors.TextColor -> AppColor("#333333")
                Colors.ContrastColor -> AppColor("#969696")
                Colors.SeparatorColor -> AppColor("#bcbcbc")
                Colors.DeselectedTabForegroundColor -> AppColor("#969696")
                Colors.SelectedTabBackgroundColor -> AppColor("#000000")
                Colors.ForegroundColor -> AppColor("#ffffff")
                Colors.LowlightColor -> AppColor("#bbbbbb")
                Colors.HeaderBackgroundColor -> AppColor("#ffffff")
                Colors.HeaderTextColor -> AppColor("#000000")
                Colors.SelectedIconColor -> AppColor("#ffffff")
                Colors.DeselectedIconColor -> AppColor("#000000")
                Colors.PlaceholderColor -> AppColor("#aaaaaa")
                Colors.SubTitleColor -> AppColor("#00ff00")
                // The default brand background is a gradient built from an inline JSON object, not
                // a single hex color.
                Colors.BrandBackgroundColor -> AppColor(JSONObject("{\"colors\":[{\"color\":\"#fd8c00\",\"percentage\":0.1},{\"color\":\"#f83700\",\"percentage\":0.8}],\"type\":\"horizontal-gradient\"}"))
                else -> AppColor("#ff8888")
            }
        }
    }

}
