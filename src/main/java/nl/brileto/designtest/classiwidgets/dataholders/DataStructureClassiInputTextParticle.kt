/*
 * Wraps the JSON for one text input particle, passing the object to
 * DataStructureClassiInputParticle and reading its own format, keyboard, placeholder and value
 * strings once at construction.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

/*

classi_input_text_particle = {
"format_name":"text",
"format_type":"text",
"keyboard_type":"text",
"placeholder":"Voor- en achternaam",
"value":"",
"widget-type":"classi_input_text_particle"
}

 */
class DataStructureClassiInputTextParticle (val obj: JSONObject): DataStructureClassiInputParticle(obj) {
    val formatName = obj.getStringWithDefault("format_name","text")
    val formatType = obj.getStringWithDefault("format_type","text")
    val keyboardType = obj.getStringWithDefault("keyboard_type","text")
    val placeholder = obj.getStringWithDefault("placeholder","")
    /**
     * The value field falls back to an empty string, while the three format fields fall back to
     * "text".
     */
    val value = obj.getStringWithDefault("value","")
}
