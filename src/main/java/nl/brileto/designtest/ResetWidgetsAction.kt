package nl.brileto.designtest

import nl.brileto.designtest.structure.Widget

/**
 * Puts back the widgets a local delete removed. oldWidgets holds one list per group, in the order of
 * the groups of the page the delete touched (the sub page when set, else the main page).
 */
class ResetWidgetsAction(private val pageFragment: PageFragment, private val oldWidgets: List<List<Widget>>) : () -> Unit {

    override fun invoke() {
        val sp = pageFragment.sub_page
        val page = sp ?: pageFragment.option_page ?: return
        page.groups.zip(oldWidgets).forEach { (group, widgets) -> group.widgets = widgets }
        if (sp != null) pageFragment.applyPartialPage(page) else pageFragment.applyPage(page)
    }
}
