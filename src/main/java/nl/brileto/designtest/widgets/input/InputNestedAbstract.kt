package nl.brileto.designtest.widgets.input

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Base of the inputs nested in an InputRowWidget. The row inflates and configures each field itself
 * and merges their form data; width is the field's share of the row in percent (default 100).
 */
abstract class InputNestedAbstract(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val width = obj.optInt("width", 100)
}
