package nl.brileto.designtest

import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

/**
 * Used when no activity is available: the error text comes from Translations instead of the
 * string resources.
 */
class PageFragmentImageUploadFailFallback(private val newMsg: WidgetMessage) : () -> Unit {
    override fun invoke() {
        newMsg.parameters.put("error", Translations.app_error_photo_upload)
    }
}
