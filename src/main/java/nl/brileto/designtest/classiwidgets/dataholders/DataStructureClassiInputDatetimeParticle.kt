/*
 * Adds datetime fields on top of DataStructureClassiInputParticle and hands the same obj to it, so
 * both read one JSON object.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

/**
 * Hulpstuk(en) voor Input Datetime
 */

class DataStructureClassiInputDatetimeParticle(val obj: JSONObject): DataStructureClassiInputParticle(obj) {
    /**
     * The bounds stay raw strings and are not parsed here.
     */
    val maxValue: String =
        obj.getStringWithDefault("max_value", "")
    val minValue: String =
        obj.getStringWithDefault("min_value", "")
    /**
     * optInt gives 1 when "time_interval" is missing or not numeric.
     */
    val timeInterval: Int =
        obj.optInt("time_interval", 1)
    val type: String =
        obj.getStringWithDefault("type", "")
    val value: String =
        obj.getStringWithDefault("value", "")

}
