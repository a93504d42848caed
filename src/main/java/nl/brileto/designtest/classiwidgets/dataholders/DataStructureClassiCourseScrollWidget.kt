/*
 * Turns the "courses" array of a JSON object into a typed list of course particles, picking each
 * particle's class from that entry's "widget-type" string.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureClassiCourseScrollWidget(val obj: JSONObject) {
    val courses : List<DataStructureClassiCourseParticle>
    init{
        courses = obj.getJSONObjectArray("courses").map{
            // org.json's getString throws if "widget-type" is missing, so one such entry makes the
            // whole constructor fail.
            when{
                it.getString("widget-type")=="classi_course_button_particle" -> DataStructureClassiCourseButtonParticle(it)
                it.getString("widget-type")=="classi_course_item_particle" -> DataStructureClassiCourseItemParticle(it)
                else -> {
                    // Unrecognised types are logged and kept as the base particle, so no entry is
                    // dropped.
                    AlmaLog.e("Unknown particle ${it.getString("widget-type")}")
                    DataStructureClassiCourseParticle(it)
                }
            }
        }
    }
}
