/*
 * Carries a typed event and an identifier to a widget, with keyed parameters.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.structure.Widget

data class WidgetMessage(val type: Type, val identifier: String)
{
    /**
     * Declared in the body, so data-class equals, hashCode and copy use only type and identifier.
     */
    val parameters = LinkedHashMap<String, Any?>()
    var source_widget: Widget? = null

    enum class Type
    {
        ONUPLOAD,
        REQUEST_FINALIZED,
        PROGRESS,
        SLIDEOPENS,
        UPDATE_VALUE,
        UPLOAD_ERROR
    }
}
