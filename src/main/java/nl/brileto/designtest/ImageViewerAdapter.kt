/*
 * Pages a swipeable gallery over a list of image URLs, one page per URL. instantiateItem inflates
 * a page, gives its URL to a zoomable ImageHolder, and registers a listener on the shared request
 * queue that hides the page's spinner when any request on that queue finishes. The listener is
 * stored as a tag on the page so destroyItem can unregister it before removing the page.
 * setPrimaryItem writes a position counter into the activity's count_text view.
 */
package nl.brileto.designtest

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.RequestQueue

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate

class ImageViewerAdapter(val activity: Activity, val urls: List<String>) : PagerAdapter() {


    override fun isViewFromObject(view: View, obj: Any): Boolean {
        println(view)
        println(obj)
        // instantiateItem returns the page view itself as the key, so a match means the same
        // object; keys that are not a RelativeLayout cast to null and fail the comparison.
        return view == obj as? RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {

        val element = activity.inflate(R.layout.image_viewer_image)

        val imageview = element.findViewById<ImageHolder>(R.id.imageView)

        val image = urls[position]

        // Hide the loading indicator once a request has finished
        val listener = RequestQueue.RequestFinishedListener<String>{
            element.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        }
        // Keyed by R.id.loading so destroyItem can get back this exact listener instance; without
        // it the listener would stay on the queue after the page is gone.
        element.setTag(R.id.loading, listener)
        // If the app instance or its queue is null, nothing is registered and the spinner stays
        // visible.
        AppController.instance?.requestQueue?.addRequestFinishedListener(listener)
        imageview.enableZoom()

        imageview.setImage(image)
        container.addView(element)
        return element
    }

    override fun getCount(): Int {
        return urls.size

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = obj as? View
        @Suppress("UNCHECKED_CAST")
        (page?.getTag(R.id.loading) as? RequestQueue.RequestFinishedListener<String>)?.let {
            AppController.instance?.requestQueue?.removeRequestFinishedListener(it)
        }
        container.removeView(page)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Position 0 of 3 URLs shows "1/3"; a single image clears the text.
        if (urls.size > 1) {
            activity.findViewById<TextView>(R.id.count_text).text = "${(position + 1)}/${(urls.size)}"
        } else {
            activity.findViewById<TextView>(R.id.count_text).text = ""
        }
    }

}
