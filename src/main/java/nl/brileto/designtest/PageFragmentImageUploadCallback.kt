/*
 * Turns the outcome of an image upload request into WidgetMessage broadcasts named "upload" on the
 * uploading fragment. Success sends ONUPLOAD with the server's url, the image id and the local uri
 * as fallback, while failure sends UPLOAD_ERROR.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class PageFragmentImageUploadCallback(private val outer: PageFragmentImageUpload): RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        AlmaLog.d(response.toString(2))
        val uri = outer.resultUri.toString()
        val res = response.getStringWithDefault("upload", "")
        // optInt yields 0 when image_id is absent or not numeric, so an id of 0 reaches the
        // receivers in that case.
        val ident = response.optInt("image_id", 0)
        // Communicate back
        val newMsg = WidgetMessage(WidgetMessage.Type.ONUPLOAD, "upload")
        newMsg.parameters.put("url", res)
        newMsg.parameters.put("image_id", ident)
        newMsg.parameters.put("fallback", uri)
        outer.fragment.broadcastMessage(newMsg)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        AlmaLog.e(error)
        val newMsg = WidgetMessage(WidgetMessage.Type.UPLOAD_ERROR, "upload")
        // Both callbacks share newMsg, so the error text they may add lands in the same object
        // that is broadcast on the next line; whether listeners see it depends on when
        // onActivityAvailable runs them.
        outer.fragment.onActivityAvailable(PageFragmentImageUploadFail(newMsg), PageFragmentImageUploadFailFallback(newMsg))
        outer.fragment.broadcastMessage(newMsg)
    }
}
