/*
 * Subclasses PopupMenu for a given anchor view and adds no behavior of its own.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.support.v7.widget.PopupMenu
import android.view.View

class LinkPopupMenu(context: Context, anchor: View) : PopupMenu(context, anchor) {

}
