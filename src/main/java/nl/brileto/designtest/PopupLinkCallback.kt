/*
 * Closes the popup and passes each followed link on unchanged; the activity must be a MainActivity
 * or the cast throws.
 */
package nl.brileto.designtest

import android.app.Activity
import nl.brileto.designtest.structure.Link

class PopupLinkCallback(
       private val activity: Activity
) : (Link) -> Link {

    override fun invoke(link: Link): Link {
        (activity as MainActivity).closePopup()
        return link
    }
}
