/*
 * An empty open base class that takes a JSONObject but stores nothing.
 */
package nl.brileto.designtest.classiwidgets.dataholders

import org.json.JSONObject

open class DataStructureClassiCourseParticle(obj: JSONObject) {
}
