package nl.brileto.designtest

import nl.brileto.designtest.structure.Page

/**
 * Called for each identifier/value pair of an intern-change-visibility link. The groups with that
 * identifier get hidden for "true", shown for "false", and toggled for any other value; the page
 * is then applied again so the change is drawn.
 */
class VisibilityGroupCallback(private val page: Page, private val pageFragment: PageFragment, private val dep: ActionHandler.DepInjection) : (String, String) -> Unit {

    override fun invoke(identifier: String, value: String) {
        page.groups.filter { it.identifier == identifier }.forEach {
            it.group_hidden = value.toBooleanStrictOrNull() ?: !it.group_hidden
        }
        pageFragment.applyPage(page)
        ActionHandler.handleOnDone(dep)
    }
}
