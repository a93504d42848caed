package nl.brileto.designtest

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import org.robolectric.shadows.ShadowDialog

/** Taps, typing and lookups in the shown page, as a user finds them. */
object UI {
    fun top(main: MainActivity) = main.bigFragmentManager.currentActive!!

    /** The key/value rows the page shows. */
    fun rows(main: MainActivity) = top(main).items.filterIsInstance<InformationRowWidget>().associate { it.key to it.value }

    fun widget(main: MainActivity, label: String): Widget = top(main).items.first {
        it !is WidgetGroup && listOf("name", "title", "category").any { k -> it.json_object.optString(k) == label }
    }

    /** Scrolls the list to the widget, as a user would, and taps it. */
    fun tap(main: MainActivity, label: String) {
        val view = show(main, widget(main, label))
        Thread.sleep(450)
        view.performClick()
        Host.idleUntil(300) { false }
    }

    fun show(main: MainActivity, w: Widget): View {
        top(main).view!!.findViewById<RecyclerView>(R.id.my_recycler_view).scrollToPosition(top(main).items.indexOf(w))
        check(Host.idleUntil { w.view?.isAttachedToWindow == true }) { "${w.widgetType} not shown" }
        return w.view!!
    }

    /** Taps an input row and types into its edit dialog. */
    fun type(main: MainActivity, label: String, text: String) {
        tap(main, label)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        edit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idleUntil(100) { false }
    }

    fun buttons(v: View): List<android.widget.Button> = (v as? android.widget.Button)?.let { listOf(it) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList()

    fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** Logs in and opens a page from the home page's button (or a bottom tab's root page). */
    fun open(button: String, title: String = button, tab: Int = -1): MainActivity {
        val main = Host.login()
        check(Host.idleUntil { main.bigFragmentManager.currentActive?.option_page != null })
        val before = top(main)
        if (tab >= 0) main.findViewById<CustomBottomBar>(R.id.tab_bar).setTab(tab, false) else tap(main, button)
        check(Host.idleUntil { top(main) !== before && top(main).option_page?.title == title && top(main).items.isNotEmpty() }) { "$title not opened" }
        return main
    }

}
