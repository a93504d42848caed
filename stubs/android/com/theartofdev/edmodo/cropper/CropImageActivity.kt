// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper, not
// served). There is no crop window to drag: the image is cropped around its centre to the asked
// aspect ratio (when one is fixed), written as JPEG to the cache dir and its Uri returned with
// RESULT_OK; a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val source: Uri = intent.getParcelableExtra(CropImage.EXTRA_SOURCE) ?: throw IllegalArgumentException("No image to crop")
            val bitmap = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode image $source")
            val aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0)
            val aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0)
            var width = bitmap.width
            var height = bitmap.height
            if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false) && aspectX > 0 && aspectY > 0) {
                if (width.toLong() * aspectY > height.toLong() * aspectX) {
                    width = (height.toLong() * aspectX / aspectY).toInt()
                } else {
                    height = (width.toLong() * aspectY / aspectX).toInt()
                }
            }
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
            val file = File(cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg")
            FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e))
        }
        finish()
    }
}
