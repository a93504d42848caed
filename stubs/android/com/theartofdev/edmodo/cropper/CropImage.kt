// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, not served):
// builds the Intent for the stand-in CropImageActivity and reads the result it returns.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.content.Intent
import android.net.Uri

object CropImage {

    /** The result code CropImageActivity returns when the crop failed; the error is in the result. */
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE"
    internal const val EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X"
    internal const val EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y"
    internal const val EXTRA_FIX_ASPECT = "com.theartofdev.edmodo.cropper.FIX_ASPECT"
    internal const val EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI"
    internal const val EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR"

    @JvmStatic
    fun activity(uri: Uri): ActivityBuilder = ActivityBuilder(uri)

    /** The result CropImageActivity put in [data]. */
    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult =
        ActivityResult(data?.getParcelableExtra(EXTRA_RESULT_URI), data?.getSerializableExtra(EXTRA_RESULT_ERROR) as? Exception)

    class ActivityBuilder internal constructor(private val source: Uri) {
        private var aspectX = 0
        private var aspectY = 0
        private var fixAspectRatio = false

        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int): ActivityBuilder {
            aspectX = aspectRatioX
            aspectY = aspectRatioY
            return this
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean): ActivityBuilder {
            this.fixAspectRatio = fixAspectRatio
            return this
        }

        fun getIntent(context: Context): Intent = Intent(context, CropImageActivity::class.java)
            .putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_ASPECT_X, aspectX)
            .putExtra(EXTRA_ASPECT_Y, aspectY)
            .putExtra(EXTRA_FIX_ASPECT, fixAspectRatio)
    }

    class ActivityResult(private val uri: Uri?, private val error: Exception?) {
        /** The cropped image; only after a successful crop. */
        fun getUri(): Uri = uri!!

        /** Why the crop failed; only with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. */
        fun getError(): Exception = error!!
    }
}
