/*
 * Reuses all of ButtonIconRightWidget's settings and behaviour, changing only which layout is
 * inflated.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Node

import org.json.JSONObject

class ButtonIconLeftWidget(obj: JSONObject, parent: Node?) : ButtonIconRightWidget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.button_icon_left_widget }
}
