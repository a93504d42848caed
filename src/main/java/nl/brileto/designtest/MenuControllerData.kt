/*
 * Bundles the settings for one menu or top bar: seven colors that default to Node.defaultColors,
 * display flags and texts, optional callbacks for back, search query, link and search-button
 * events, the menu items and a progress value. The only derived value is the status-bar color,
 * which is taken from the base color.
 */
package nl.brileto.designtest

import android.view.View
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor

/**
 * Every default is evaluated again for each new instance, and callbacks left out stay null. A
 * changed setting comes from copy(...).
 */
data class MenuControllerData(
        val baseColor : AppColor  = Node.defaultColors(Node.Colors.BaseColor),
        val backgroundColor : AppColor  = Node.defaultColors(Node.Colors.BackgroundColor),
        val contrastColor : AppColor  = Node.defaultColors(Node.Colors.ContrastColor),
        val textColor : AppColor  = Node.defaultColors(Node.Colors.TextColor),
        val tabHighlight : AppColor  = Node.defaultColors(Node.Colors.HighlightColor),
        val tabLowlight : AppColor  = Node.defaultColors(Node.Colors.LowlightColor),
        val topBarColor : AppColor  = Node.defaultColors(Node.Colors.TopBarColor),
        val allow_shadow: Boolean = true,
        val title: String = "",
        val style: String = "small",
        val backIcon: String = "",
        val searchHint: String = "",
        val searchAutoFocus: Boolean = false,
        val searchIcon: String = "md-search",
        val clearIcon: String = "md-close",
        val searchText: String = "Zoeken",
        val pageMode: String = "plain",
        val backCallback : AlmanCallback<View>? = null,
        val searchQueryCallbackHolder : AlmanCallback<String>? = null,
        val linkHandler : AlmanCallback<Link>? = null,
        val searchButtonClick : AlmanCallback<View>? = null,
        val menuItems: List<MenuIcon> = listOf(),
        val progress: Double = 0.toDouble()
) {
    /**
     * Computed on each call rather than stored, so a copy with another baseColor yields its own
     * status-bar color.
     */
    fun statusBarColor() : AppColor {
        return this.baseColor.lighten(80)
    }
}
