/*
 * Builds the course list from the "courses" array, choosing a particle class for each entry by its
 * "widget-type".
 */
package nl.brileto.designtest.classiwidgets.dataholders

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureClassiCourseBlockWidget(val obj: JSONObject) {

    /**
     * getString throws when an entry has no "widget-type", which stops construction of the whole
     * block.
     */
    val courses: List<DataStructureClassiCourseParticle> = obj.getJSONObjectArray("courses").map {
        when {
            it.getString("widget-type") == "classi_course_button_particle" -> DataStructureClassiCourseButtonParticle(it)
            it.getString("widget-type") == "classi_course_item_particle" -> DataStructureClassiCourseItemParticle(it)
            else -> {
                AlmaLog.e("Unknown particle ${it.getString("widget-type")}")
                DataStructureClassiCourseParticle(it)
            }
        }
    }
}
