/*
 * A bottom tab bar built on FrameLayout. updateButtons rebuilds its children: a sliding highlight
 * view, then a highlighted icon and a plain icon for each tab, then a full-size ripple overlay. It
 * also installs a touch listener that maps the x position of a tap to a tab index. paintUpdate
 * lays everything out from the given width and height and current_selected, cross-fading each
 * tab's two icons and sliding the highlight. It runs on measure changes, on badge changes and on
 * tab changes. setTab stores the index, repaints, and then invokes one of the two registered
 * callbacks.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import nl.brileto.designtest.AppController
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.TabDescription

import org.jetbrains.anko.childrenSequence

class CustomBottomBar(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {


    var icon_highlight: AppColor = AppColor.black()
    var icon_lowlight: AppColor = AppColor.black()
    var background_highlight: AppColor = AppColor.red()
    var background_lowlight: AppColor = AppColor.grey()
    private val iconsize: Int = context.convertDpToPixel(30f)

    /**
     * Animation duration in milliseconds for the icon and badge transitions.
     */
    private var speed: Long = 200

    /**
     * A coloured rectangle one tab wide that slides under the selected tab.
     */
    private var selected_view: View? = null

    /**
     * A full-bar overlay added last, so it sits above the icons and carries the ripple.
     */
    private var ripple_view: View? = null

    /**
     * Pairs a tab's description with its two stacked icon views. badge_view starts null and is
     * created by the first paintUpdate that reaches this tab.
     */
    data class Tab(val tab: TabDescription, val highlight: ImageHolder, val lowlight: ImageHolder, var badge_view: View? = null)

    internal var tabs: List<Tab> = listOf()
    /**
     * An index into tabs, which updateButtons does not reset.
     */
    internal var current_selected: Int = 0

    fun setColor(background: AppColor, ripple: AppColor) {

        setRipple(background, ripple)

    }

    fun getCurrentTabIndex() = current_selected

    fun updateButtons(new_tabs: List<TabDescription>) {

        // Every child is rebuilt, including the badge views of earlier tabs. Add order sets the
        // stacking: the highlight is at the bottom, the icons are over it and the ripple is on
        // top.
        removeAllViews()

        selected_view = View(context)
        selected_view?.setBackgroundColor(background_highlight.toInt())
        addView(selected_view)

        new_tabs.forEach { Async.addItem(it.link) }

        tabs = new_tabs.map { tab ->
            var highlight_icon = createIconView(tab, icon_highlight, true)
            var lowlight_icon = createIconView(tab, icon_lowlight, false)
            addView(highlight_icon)
            addView(lowlight_icon)
            Tab(tab, highlight_icon, lowlight_icon)
        }

        this.setOnTouchListener { view, motionEvent ->

            val x: Float = motionEvent.x
            val y: Float = motionEvent.y

            // Example: a bar 1080 pixels wide with 4 tabs gives width 270, so a tap at x=600 gives
            // index 2. coerceIn keeps taps beyond either edge on the first or last tab.
            val width = (view.getWidth() / tabs.size)

            val index = (x.toInt() / width).coerceIn(0, tabs.size - 1)

            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            }
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // A finger lifted more than 10 pixels above the bar cancels the tap: the highlight
                // slides back to the current tab and no callback runs.
                if (y < -10) { //dead range
                    selected_view?.animate()?.x((current_selected * width).toFloat())
                } else {
                    // The second argument is true only when the tapped tab differs from
                    // current_selected, which makes setTab call the second registered callback.
                    // Tapping the current tab calls the first.
                    selected_view?.post(Runnable { setTab(index, index != current_selected) })

                }
            }
            true
        }


        ripple_view = View(context)
        ripple_view?.let { it.setRipple(AppColor.transparent(), icon_highlight) }
        addView(ripple_view)
        // width and height are the view's current size, which is zero before the first layout.
        // onMeasure repaints once real measure specs arrive.
        paintUpdate(width, height, true)

    }

    private fun createIconView(tab: TabDescription, icon_highlight: AppColor, active: Boolean): ImageHolder {
        val v = ImageHolder(context, null)
        if (tab.image.isNullOrEmpty()) {
            v.setIcon(if (active) tab.active_icon else tab.icon, iconsize, icon_highlight)
        } else {
            v.setImage(tab.image, icon_highlight.toInt())
        }
        val l = FrameLayout.LayoutParams(iconsize, iconsize)
        v.layoutParams = l
        return v
    }

    fun setBadge(index: Int, badgeValue: String?) {
        // An out-of-range index is ignored. A null badge becomes an empty string, which
        // paintUpdate treats as no badge and fades out.
        tabs.getOrNull(index)?.tab?.badge = badgeValue ?: ""
        paintUpdate(width, height, false)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Precondition: index must be a valid position in tabs, because the callback receives
     * tabs[index].
     */
    fun setTab(index: Int, reselect: Boolean) {

        current_selected = index
        paintUpdate(width, height, false)
        if (reselect) {
            reselectCallback.invoke(index, tabs[index])
        } else {
            selectCallback.invoke(index, tabs[index])
        }

    }

    private var selectCallback: (Int, Tab) -> Unit = { index, tab -> }
    private var reselectCallback: (Int, Tab) -> Unit = { index, tab -> }

    /**
     *  Registers two callbacks, first is for the select, second is for reselect (a normal selected)
     */
    fun setTabCallback(select: (Int, Tab) -> Unit, reselect: (Int, Tab) -> Unit) {
        selectCallback = select
        reselectCallback = reselect
    }

    /**
     * With no tabs, the bar is hidden instead of laid out. When instant is true, zero-length
     * animations make every element jump straight to its place.
     */
    fun paintUpdate(width: Int, height: Int, instant: Boolean) {
        if (!tabs.isEmpty()) {

            val tab_width = width / tabs.size

            selected_view?.layoutParams = FrameLayout.LayoutParams(tab_width, height)

            selected_view?.animate()?.x((current_selected * tab_width).toFloat())

            ripple_view?.layoutParams = FrameLayout.LayoutParams(width, height)

            tabs.forEachIndexed { i, tab ->

                val selected_alpha = if (i == current_selected) 1.0f else 0f
                val deselected_alpha = if (i == current_selected) 0f else 1f

                val translate_y = if (i == current_selected) 0f else 0f
                // The y of non-selected icons is scaled by 1.2, which pushes them lower. For
                // example, height 168 and iconsize 90 give y=39, so the selected icon sits at 39
                // and the others at 46.8.
                val translate_selected_y = if (i == current_selected) 1.0f else 1.2f


                val ic_w = iconsize
                val ic_h = iconsize


                // Centres the icon in its slot. With tab_width 270 and iconsize 90, tab 1 gets x =
                // 270 + 135 - 45 = 360.
                val x = (i * tab_width) + (tab_width / 2) - (ic_w / 2)
                val y = ((height / 2) - (ic_h / 2) + (translate_y)).toFloat()

                tab.highlight
                        ?.animate()
                        ?.x(x.toFloat())
                        ?.y(y * translate_selected_y)
                        ?.alpha(selected_alpha)
                        ?.setDuration(if (instant) 0 else speed)
                tab.lowlight
                        ?.animate()
                        ?.x(x.toFloat())
                        ?.y(y * translate_selected_y)
                        ?.alpha(deselected_alpha)
                        ?.setDuration(if (instant) 0 else speed)


                // The badge is about 59% of the icon size; for example, an iconsize of 90 gives
                // 52.
                val badge_size = (iconsize / 1.7).toInt()
                if (tab.badge_view == null) {
                    val b = createBadgeView(badge_size)
                    addView(b)
                    tab.badge_view = b
                }
                tab.badge_view?.let { b ->
                    if (!tab.tab.badge.isBlank()) {
                        // The badge's first child is the TextView added by createBadgeView.
                        val tv = b.childrenSequence().firstOrNull() as? TextView
                        tv?.setText(tab.tab.badge)
                        // Position is set with zero duration, so the badge jumps to a spot centred
                        // on the icon's right edge and slightly above it, while its alpha fades
                        // separately.
                        b.animate()
                                .x(x + ic_w - badge_size / 2f)
                                .y((y - (badge_size / 3)) * translate_selected_y)
                                .setDuration(0)

                        b.animate()
                                .alpha(1f)
                                .setDuration(if (instant) 0 else speed)

                    } else {
                        b.animate()
                                .alpha(0f)
                                .setDuration(if (instant) 0 else speed)
                    }
                }

            }
        } else {
            hide()
        }
    }

    /**
     * Builds a red circle with centred white text at 10sp. paintUpdate overwrites the text
     * whenever the tab has a non-blank badge.
     */
    private fun createBadgeView(badge_size: Int): FrameLayout {
        val b = FrameLayout(context)
        b.layoutParams = FrameLayout.LayoutParams(badge_size, badge_size)
        val shape = ShapeDrawable(OvalShape())
        shape.setColor(AppColor("#FF0000"))
        b.background = shape
        val tv = TextView(context)
        tv.setText("22")
        tv.setTextSize(10f)
        tv.setTextColor(AppColor.white().toInt())
        tv.gravity = Gravity.CENTER
        b.addView(tv)
        return b
    }

    var lastupdate: String = ""
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // Repaints only when the measure specs change, so repeated measure passes with the same
        // constraints do not restart the animations.
        val cache_key = "${widthMeasureSpec},${heightMeasureSpec}"
        if (lastupdate != cache_key) {
            lastupdate = cache_key
            paintUpdate(width, height, true)
        }
    }

    /**
     * Runs only when AppController.is_classi is set and the API level is 19 or higher. It then
     * sizes the given view to the system navigation bar height, or 0 if that resource is missing,
     * and paints it. Otherwise the view is left unchanged.
     */
    fun setBottomSpacer(bottom_padding_view: View, color: AppColor) {
        if (AppController.is_classi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var result: Int = 0
            val resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId)
            }

            AlmaLog.d("navheight $result")

            val lp = bottom_padding_view.layoutParams
            lp.height = result
            bottom_padding_view.setLayoutParams(lp)

            bottom_padding_view.setAppColor(color)
        }
    }

}
