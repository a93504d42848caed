package nl.brileto.designtest.extensions

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore

///-------------------------------- Java Extensions -----------------------------------
fun Activity.hideKeyboard() {
    // Without a focused view the keyboard is hidden through the window's own token.
    val view = currentFocus ?: window.decorView
    getInputMethodManager().hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * isDestroyed exists from API 17 on; before it a finishing activity counts as destroyed.
 */
fun Activity.isDestroyedBackwardCompat(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isDestroyed else isFinishing
}

/**
 * A chooser between the gallery apps and each camera app. The gallery picks from the image store,
 * or with includeDocuments from any app that offers images, document pickers included.
 */
fun getPickImageChooserCustomIntent(activity: Activity, includeDocuments: Boolean): Intent {
    val gallery = if (includeDocuments) Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                  else Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    val cameraApps = activity.packageManager.queryIntentActivities(camera, 0).map { Intent(camera).setPackage(it.activityInfo.packageName) }
    return Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraApps.toTypedArray())
}
