/*
 * Reuses the big text input unchanged, then reapplies the keyboard type with multiline forced
 * true; maxLines still follows data.multiline.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.EditText

import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node

import org.json.JSONObject

class ClassiInputTextMultilineWidget (obj: JSONObject, parent: Node?): ClassiInputTextBigWidget(obj, parent){
    override fun configureView(view: View) {
        super.configureView(view)
        view.findViewById<EditText>(R.id.edit_field).setKeyboardType(data.keyboardType, true, false)

    }
}
