package nl.brileto.designtest.widgets.input

import nl.brileto.designtest.structure.Node

import org.json.JSONObject

/**
 * A nested text input whose text is hidden as a password.
 */
class InputRowPasswordWidget(obj: JSONObject, parent: Node?): InputRowInputWidget(obj, parent) {

	init {
		keyboard_type = "password"
	}
}
