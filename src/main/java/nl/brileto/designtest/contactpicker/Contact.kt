/*
 * Holds one contact's details plus a mutable selection flag.
 */
package nl.brileto.designtest.contactpicker

data class Contact(
        val name: String,
        val email: List<String>,
        val thumb: String?,
        val phone: List<String>,
        var selected: Boolean = false
) {

}
