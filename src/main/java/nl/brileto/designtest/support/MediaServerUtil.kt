/*
 * Turns image URLs into fullscreen variants, shows them in a swipeable gallery with an overlay,
 * and sets up the Fresco pipeline that the gallery loads through. openGallery converts each URL
 * first. Its page-change listener reads that same converted list, so the overlay's share link
 * matches the image on screen.
 */
package nl.brileto.designtest.support

import android.app.ActivityManager
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.stfalcon.frescoimageviewer.ImageViewer
import nl.brileto.designtest.utilities.ImageOverlayView

object MediaServerUtil {
    fun upgradeToFullscreenImage(url:String):String{
        // Only URLs that already carry a query string are changed: "img.jpg?w=10" becomes
        // "img.jpg?w=10&mode=fullscreen", while "img.jpg" is returned as is.
        if(url.contains("?")){
            return url + "&mode=fullscreen"
        }
        else{
            return url
        }
    }

    fun openGallery(context:Context, images:List<String>, position:Int = 0){
        val fullscreen_images = images.map{upgradeToFullscreenImage(it)}
        val overlayView = ImageOverlayView(context)

        ImageViewer.Builder(
            context, fullscreen_images
        )
            .setStartPosition(position)
            .setOverlayView(overlayView)
            .setImageChangeListener(object: ImageViewer.OnImageChangeListener{
                // image_id indexes the converted list, and each page change clears the overlay
                // description.
                override fun onImageChange(image_id: Int) {
                    overlayView.setDescription("")
                    overlayView.setShareURL(fullscreen_images[image_id])
                }

            })
            .show()
    }

    fun initFrescoLibrary(context:Context){
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val frescoConfig = ImagePipelineConfig.newBuilder(context.applicationContext)
            .setBitmapMemoryCacheParamsSupplier(LollipopBitmapMemoryCacheParamsSupplier(activityManager))
            .setDownsampleEnabled(true)
            .build()
        Fresco.initialize(context.applicationContext, frescoConfig)
    }
}
