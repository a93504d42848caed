/*
 * Full-screen image viewer that pages through a list of image URLs passed in the starting intent.
 * A circular back button closes the activity. A `ViewPager` backed by `ImageViewerAdapter` shows
 * the images and opens at the index given in the "position" extra.
 */
package nl.brileto.designtest

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LocaleOverrule

class ImageViewerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The locale is applied before `setContentView`, so it is in place before the layout is
        // inflated.
        LocaleOverrule.setLocale(this)

        setContentView(R.layout.image_viewer2)

        main@ run {
            findViewById<ImageHolder>(R.id.backButton).setIcon("md-arrow-back", 20, AppColor("#222222").toInt())
            findViewById<RelativeLayout>(R.id.backButtonHolder).setColoredCircleButton(AppColor("#EEEEEE"), AppColor("#000000"))
            findViewById<RelativeLayout>(R.id.backButtonHolder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })

            // "position" defaults to 0, so the pager starts at the first image when no index is
            // passed.
            val position = intent.getIntExtra("position", 0)
            val urllist = intent.getStringArrayExtra("urls").toList()

            AlmaLog.d("view images: " + urllist.joinToString())

            val adapter = ImageViewerAdapter(this, urllist)
            val pager = findViewById<ViewPager>(R.id.pager)
            pager.adapter = adapter
            // The adapter is set before the current item, so the pager already holds the pages
            // when it jumps to `position`.
            pager.currentItem = position
        }
    }
}
