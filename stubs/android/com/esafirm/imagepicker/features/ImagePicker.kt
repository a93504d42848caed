// Stand-in for com.esafirm.imagepicker.features.ImagePicker (android-image-picker, not served).
// start() opens the system's image pick (ACTION_GET_CONTENT, image/*) for the fragment's result;
// getImages() turns that result into Images with a file path: a file Uri's own path, the media
// store's path of a content Uri, or else a copy of the content in the app's cache dir.
package com.esafirm.imagepicker.features

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.support.v4.app.Fragment
import com.esafirm.imagepicker.model.Image
import java.io.File

class ImagePicker private constructor(private val fragment: Fragment) {

    private var returnAfterFirst = false
    private var folderMode = false
    private var limit = 1

    /** Return as soon as one image is picked (the system pick does so in single mode). */
    fun returnAfterFirst(returnAfterFirst: Boolean): ImagePicker {
        this.returnAfterFirst = returnAfterFirst
        return this
    }

    /** Browse by folder; the system pick decides its own browsing. */
    fun folderMode(folderMode: Boolean): ImagePicker {
        this.folderMode = folderMode
        return this
    }

    /** How many images may be picked: more than one allows multiple selection. */
    fun limit(limit: Int): ImagePicker {
        this.limit = limit
        return this
    }

    fun start(requestCode: Int) {
        appContext = fragment.context?.applicationContext ?: appContext
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1 && !returnAfterFirst)
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        private var appContext: Context? = null

        @JvmStatic
        fun create(fragment: Fragment): ImagePicker {
            appContext = fragment.context?.applicationContext ?: appContext
            return ImagePicker(fragment)
        }

        @JvmStatic
        fun getImages(intent: Intent?): MutableList<Image> {
            val images = ArrayList<Image>()
            if (intent == null) return images
            val uris = ArrayList<Uri>()
            val clip = intent.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                intent.data?.let { uris.add(it) }
            }
            for (uri in uris) toImage(uri)?.let { images.add(it) }
            return images
        }

        private fun toImage(uri: Uri): Image? {
            if (uri.scheme == null || uri.scheme == "file") {
                val path = uri.path ?: return null
                return Image(File(path).name, path)
            }
            val context = appContext ?: return null
            val resolver = context.contentResolver
            var name: String? = null
            var path: String? = null
            resolver.query(uri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    val nameColumn = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameColumn >= 0) name = c.getString(nameColumn)
                    @Suppress("DEPRECATION")
                    val dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (dataColumn >= 0) path = c.getString(dataColumn)
                }
            }
            val fileName = name ?: uri.lastPathSegment ?: "image"
            if (path == null || !File(path!!).canRead()) {
                val copy = File(context.cacheDir, "picked_" + System.currentTimeMillis() + "_" + fileName.replace('/', '_'))
                resolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } } ?: return null
                path = copy.absolutePath
            }
            return Image(fileName, path!!)
        }
    }
}
