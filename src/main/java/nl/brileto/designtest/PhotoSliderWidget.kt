/*
 * Shows a horizontally paged gallery built from the "images" JSON array, with a row of tappable
 * dots below it that follows the current page. configureView rebuilds the dots, installs a scroll
 * listener that moves the selection and records the page in location, and then attaches an
 * ImageSliderAdapter whose fragments each display one image. Each fragment also holds the whole
 * image list, so a tap can open a gallery of every image. location is the only state kept across
 * configureView calls, and each call applies it to the pager first.
 */
package nl.brileto.designtest

import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import android.os.Handler
import android.support.v13.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil

import org.json.JSONObject

class PhotoSliderWidget(obj : JSONObject, parent : Node?): Widget(obj, parent) {

    /**
     * Index of the page whose dot the scroll listener last selected; starts at the first page.
     */
    var location = 0
    val images = obj.getJSONObjectArray("images").map { Image(it) }

    override fun viewResourceIdentifier(): Int {
        return R.layout.photo_slider_widget
    }

    override fun configureView(view: View) {
        val mViewPager = view.findViewById<ViewPager>(R.id.image_slider)
        mViewPager.setCurrentItem(location)

        val dots = view.findViewById<LinearLayout>(R.id.pager_dots)
        // Clears dots left from an earlier configureView on the same view, so each image gets
        // exactly one dot.
        dots.removeAllViews()


        val padding = 20

        for ((i, image) in images.withIndex()) {
            val dot = ImageView(view.getContext(), null)
            dot.setImageResource(R.drawable.scroll_dot)
            dot.setSelected(i == 1)
            dot.setPadding(padding, padding, padding, 100)

            // Tapping a dot jumps the pager to that dot's image index.
            dot.setOnClickListener {
                mViewPager.setCurrentItem(i)
            }

            dots.addView(dot)
        }

        mViewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // Stops the enclosing container from intercepting touches while the pager moves,
                // so the swipe stays with the pager.
                mViewPager.getParent().requestDisallowInterceptTouchEvent(true)


                // The dot nearer the visible area wins. With position 2 and offset 0.3, dot 2 is
                // selected and location becomes 2; at offset 0.7, dot 3 is selected instead. Every
                // other dot is cleared.
                for ((i, image) in images.withIndex()) {
                    val dot = dots.getChildAt(i)
                    if (dot != null) {
                        if (i == position && positionOffset < 0.5) {
                            dot.setSelected(true)
                            location = i
                        } else if (i == position + 1 && positionOffset > 0.5) {
                            dot.setSelected(true)
                            location = i
                        } else {
                            dot.setSelected(false)
                        }
                    }
                }
            }
        })

        // The adapter needs the activity's fragment manager, so without an activity no pages are
        // attached.
        if(activity != null) {
            val mDemoCollectionPagerAdapter = ImageSliderAdapter(
                activity!!.fragmentManager,
                images.toList()
            )
            // Handler() binds to the calling thread's looper, so setAdapter runs as a later
            // message, after configureView has returned.
            val h = Handler()
            h.post({
                mViewPager.setAdapter(mDemoCollectionPagerAdapter)
            })
        }
    }

    class Image(obj : JSONObject) {
        val thumbnail = obj.getStringWithDefault("image", "unknown")
        val image = obj.getStringWithDefault("image", "unknown")
        val title = obj.getStringWithDefault("title", "")
    }

    class ImageSliderAdapter(fm: FragmentManager, val images : List<Image>) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Caches created fragments by page index, so getItem hands back the same instance for a
         * page it has already built.
         */
        val fragment_holder = mutableMapOf<Int, ImageSliderFragment>()

        override fun getCount(): Int {
            return images.size
        }

        override fun getItem(i: Int): ImageSliderFragment {
            var fragment = fragment_holder[i] // Try to reuse fragments
            if (fragment == null) {
                fragment = ImageSliderFragment(images)

                var bundle = Bundle()
                // An index outside the list falls back to the first image, while the arguments
                // still store the requested index.
                val item = if (i >= 0 && i <= images.lastIndex) {
                    images[i]
                } else {
                    images.first()
                }
                // The fragment reads these keys back in onCreateView; "image" holds the value its
                // ImageHolder displays.
                bundle.putString("image", item.image)
                bundle.putInt("imageindex", i)

                fragment.setArguments(bundle)
                fragment_holder[i] = fragment!!
            }

            return fragment
        }
    }

    /**
     * Displays the one image named in its arguments; the list passed to the constructor is used
     * only to open the gallery on tap.
     */
    class ImageSliderFragment(val images : List<Image> = listOf()) : Fragment() {
        override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            val imageWidget = layoutInflater.inflate(R.layout.image_slider_image_holder, container, false)

            val img = arguments!!.getString("image")
            arguments!!.getInt("imageindex")
            val imageholder = imageWidget.findViewById<ImageHolder>(R.id.imageHolder)

            imageholder.setImage(img)

            imageholder.setOnClickListener {
                val context = it.getContext()
                // Opens the gallery with the image of every entry in the list, not only this
                // page's image.
                MediaServerUtil.openGallery(context, images.map { it.image })
            }

            return imageWidget
        }
    }
}
