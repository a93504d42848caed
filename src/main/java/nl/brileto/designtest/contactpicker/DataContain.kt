/*
 * Holds one Data row's fields as plain strings, before grouping by contact id.
 */
package nl.brileto.designtest.contactpicker

data class DataContain(
    val id: Long,
    val name: String,
    val photo: String,
    val mime: String,
    val data: String
)
