/*
 * Declares the callbacks a widget host provides: clearing widgets by name, navigating to a
 * widget's link, showing an error string, running code against the page fragment, and broadcasting
 * messages.
 */
package nl.brileto.designtest.support

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

interface WidgetDelegate{
    fun clearWidgetsWithName(string:String)
    fun widgetRequestsNavigationToLink(widget: Widget, link: Link)
    fun showErrorDialogFromString(error:String)
    fun getFragment(run: (fragment:PageFragment)->(Any))
    fun broadcastMessage(message: WidgetMessage)
}
