/*
 * Adds a localized photo-upload error text under "error" to the failure message it was given,
 * changing that shared message in place.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

class PageFragmentImageUploadFail(private val newMsg: WidgetMessage) : Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        newMsg.parameters.put("error", a.getString(R.string.app_error_photo_upload))
    }
}
