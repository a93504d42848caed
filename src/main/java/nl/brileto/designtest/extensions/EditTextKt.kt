package nl.brileto.designtest.extensions

import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.widget.EditText

///-------------------------------- Java Extensions -----------------------------------
/**
 * Takes off the watcher that [keepTextWatcher] put on this field, so that setText on a recycled
 * field does not run the watcher of the widget it showed before.
 */
fun EditText.removeKeptTextWatcher() {
    (getTag(id) as? TextWatcher)?.let { removeTextChangedListener(it) }
}

/** Adds [watcher] and keeps it on the field (under the field's id) for [removeKeptTextWatcher]. */
fun EditText.keepTextWatcher(watcher: TextWatcher) {
    addTextChangedListener(watcher)
    setTag(id, watcher)
}

fun EditText.setKeyboardType(keyboard_type: String = "text", multiline: Boolean = false, capitalize: Boolean = false) {
    // "numeric" and "decimal" map to the same type; unknown strings fall back to plain text.
    var type = when (keyboard_type) {
        "numeric" ->            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        "decimal" ->            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        "phone" ->              InputType.TYPE_CLASS_PHONE
        "datetime" ->           InputType.TYPE_CLASS_DATETIME
        "email" ->              InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        "password" ->           InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        else ->                 InputType.TYPE_CLASS_TEXT
    }
    // setSingleLine changes inputType itself, so it runs before the final assignment, which then
    // wins.
    this.setSingleLine(!multiline)
    if (multiline) type = type or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    if (capitalize) type = type or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    this.inputType = type
    // Set after inputType because a key listener can change the input type. Accepts '-' and both
    // ',' and '.' as separators.
    if (listOf("numeric","decimal").contains(keyboard_type)) {
        this.keyListener = DigitsKeyListener.getInstance("0123456789-.,")
    }
}
