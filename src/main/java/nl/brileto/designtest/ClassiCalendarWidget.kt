/*
 * Shows a calendar widget as a horizontally paged list of weeks, one ViewPager page per week, with
 * a header naming the shown week and its neighbour. Week offsets relative to the current week (0)
 * map to pager positions through minWeek, and every part here (page count, header texts, week
 * picker dialog and page loading) goes through that same mapping. The pager adapter builds each
 * page with a spinner, fills it from a per-position cache, from the link's bundled content for the
 * current week, or from a request with a "week" parameter, and then draws one row per calendar
 * particle.
 */
package nl.brileto.designtest

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCalendarParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiCalendarWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Dialogmaker

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiCalendarWidget(val obj: JSONObject, parent:Node?) : Widget(obj, parent) {

    /**
     * Parsed from the widget JSON; supplies the week range (minWeek inclusive, maxWeek exclusive),
     * the future flag, the week label texts, the data link and the widgets shown for an empty
     * week.
     */
    val data = DataStructureClassiCalendarWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_calendar_widget
    }

    override fun configureView(view: View) {

        val context = view.context

        // Each configureView call installs a new adapter, so the adapter's page cache starts empty
        // here.
        view.findViewById<ViewPager>(R.id.view_pager).adapter = MyPagerAdapter(this, context)

        view.findViewById<LinearLayout>(R.id.header_style).setAppColor(AppColor.brandBackground(this))

        // With clipToPadding off and the 15dp right padding set below, part of the next page shows
        // at the right edge.
        view.findViewById<ViewPager>(R.id.view_pager).clipToPadding = false
        // Keeps two pages on each side of the current one alive, so neighbouring weeks are built
        // and requested before the user swipes to them.
        view.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        // Clearing first means a repeated configureView on the same view leaves one listener, not
        // a growing stack of them.
        view.findViewById<ViewPager>(R.id.view_pager).clearOnPageChangeListeners()
        view.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Posting runs the header update from the view's message queue instead of inside
                // the pager's selection callback.
                view.post {
                    setHeaderTexts(view, position)
                }
            }
        })


        view.findViewById<ImageHolder>(R.id.range_selector).setIcon("cl_calendar_2_1", 25, AppColor.textColor(this))
        view.findViewById<ImageHolder>(R.id.range_selector).onClick {
            val current_week = indexToWeek(view.findViewById<ViewPager>(R.id.view_pager).currentItem)
            var element = ""
            // Lists the same weeks the pager holds, minWeek up to but not including maxWeek; the
            // title matching the shown page is passed to the dialog as its current element.
            val items = (data.minWeek until data.maxWeek).map { week_id ->
                val title = weekToString(week_id, false)
                if (current_week == week_id) {
                    element = title
                }
                Dialogmaker.DialogItems(title, Link.createNoActionLink(), {
                    val vp_index = weekToIndex(week_id)
                    AlmaLog.d("go to week $week_id " + vp_index)
                    view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(vp_index, false)
                })
            }
            // activity!! throws if the widget has no activity when the icon is tapped.
            val d = Dialogmaker(this, items, "test", element, activity!!)
            // The neutral button jumps to the current week without animation, while tapping the
            // this_week label animates.
            d.dialog.setNeutralButton(data.textWeekCurrent, { dialogInterface: DialogInterface, _: Int ->
                view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(weekToIndex(0), false)
            })
            d.show()
        }

        view.findViewById<View>(R.id.underline).backgroundColor = AppColor.white().toInt()
        view.findViewById<TextView>(R.id.this_week).textColor = AppColor.white().toInt()

        view.findViewById<TextView>(R.id.this_week).onClick {
            view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(weekToIndex(0), true)
        }

        view.findViewById<TextView>(R.id.next_week).textColor = AppColor.textColor(this).toInt()
        view.findViewById<TextView>(R.id.next_week).onClick {
            // Moves to the week the label names: one week later when data.future is set, otherwise one week earlier.
            val current_week = view.findViewById<ViewPager>(R.id.view_pager).currentItem
            view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(if (data.future) current_week + 1 else current_week - 1, true)
        }

        // The header is filled directly because the pager reports only page changes, and the item
        // set below may already be the selected one.
        setHeaderTexts(view, weekToIndex(0))
        val padding_right = context.convertDpToPixel(15f)
        view.findViewById<ViewPager>(R.id.view_pager).setPadding(0, 0, padding_right, 0)
        view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(weekToIndex(0), false)
    }

    /**
     * Weeks 0, 1 and -1 use the configured labels. Other weeks get a date range: the start is the
     * first day of the current week moved by week_id*7 days, and the end is seven days after that
     * start. For week_id 2, the start is the first day of the week after next and the end is the
     * first day of the week after that. Headers use "dd MMM"; the dialog uses the locale's medium
     * date format.
     */
    fun weekToString(week_id: Int, is_header: Boolean): String {
        return if (week_id == 0) {
            data.textWeekCurrent
        } else if (week_id == 1) {
            data.textWeekNext
        } else if (week_id == -1) {
            data.textWeekPrevious
        } else {
            val cal_start = Calendar.getInstance()
            cal_start.set(Calendar.DAY_OF_WEEK, cal_start.firstDayOfWeek)
            cal_start.add(Calendar.DAY_OF_YEAR, week_id * 7)
            val cal_end = Calendar.getInstance()
            cal_end.set(Calendar.DAY_OF_WEEK, cal_end.firstDayOfWeek)
            cal_end.add(Calendar.DAY_OF_YEAR, (week_id + 1) * 7)

            if (is_header) {
                val first = SimpleDateFormat("dd MMM", Locale.getDefault())
                first.format(cal_start.time) + " - " + first.format(cal_end.time)
            } else {
                val sdf = DateFormat.getDateInstance(DateFormat.MEDIUM)
                sdf.format(cal_start.time) + " - " + sdf.format(cal_end.time)
            }
        }
    }

    /**
     * The second label shows the following week when data.future is set and the preceding week
     * otherwise. It is left blank once that week reaches maxWeek.
     */
    fun setHeaderTexts(view: View, position_in_view_pager: Int) {
        val week = indexToWeek(position_in_view_pager)
        val next_week: Int
        if (data.future) {
            next_week = week + 1
        } else {
            next_week = week - 1
        }
        view.findViewById<TextView>(R.id.this_week).text = if (week < data.minWeek) " - " else weekToString(week, true)
        view.findViewById<TextView>(R.id.next_week).text = if (next_week >= data.maxWeek) "" else weekToString(next_week, true)
    }


    /**
     * Pager positions count up from minWeek: with minWeek -4, position 0 is week -4 and position 4
     * is week 0.
     */
    fun indexToWeek(index: Int): Int {
        return data.minWeek + index
    }

    /**
     * Inverse of indexToWeek; with minWeek -4, week 0 gives position 4 and week 2 gives position
     * 6.
     */
    fun weekToIndex(index: Int): Int {
        return -data.minWeek + index // 0 -> negative minimum week
    }

    /**
     * Holds one loaded week: the entries of its "calendar_particles" array, each parsed into a
     * particle.
     */
    class StorageDay(jsonObject:JSONObject){
        val particles = jsonObject.getJSONObjectArray("calendar_particles").map { DataStructureClassiCalendarParticle(it) }
    }

    /**
     * Inner class, so it can reach the widget's activity. person_scroll is the owning widget and
     * supplies the week mapping, data and link opening.
     */
    inner class MyPagerAdapter(val person_scroll: ClassiCalendarWidget, val context: Context) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity works because instantiateItem adds and returns the same ScrollView.
            return view === `object`
        }

        /**
         * Keyed by pager position. It keeps loaded weeks after destroyItem so a revisited page
         * redraws without a new request; failed loads are not stored and are requested again on
         * the next visit.
         */
        val storage = HashMap<Int, StorageDay>()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = LinearLayout(context)
            holder.orientation = LinearLayout.VERTICAL
            val progress = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
            progress.isIndeterminate = true
            holder.addView(progress)

            val week_offset = person_scroll.indexToWeek(position)

            val data = storage[position]
            if (data != null) {
                holder.removeView(progress)
                drawView(data, holder)
            } else {

                // The current week uses the content that came with the link, once
                val jsonObject = person_scroll.data.link.content
                // Clearing the link content makes it a one-time source; afterwards the current
                // week is served from storage like any other.
                if (person_scroll.indexToWeek(position) == 0 && jsonObject != null) {

                    person_scroll.data.link.content = null
                    holder.removeView(progress)

                    val storobj = StorageDay(jsonObject)
                    drawView(storobj, holder)
                    storage.put(position, storobj)
                } else {
                    val params = FormData()
                    // Sends the week offset relative to now, not the pager position: position 2
                    // with minWeek -4 sends "-2".
                    params.put("week", week_offset.toString())

                    RestClient.getDefaultConnection().get(person_scroll.data.link, params, object : RestClient.ResponseCallback {
                        // The result is cached even if the page was destroyed meanwhile, so a
                        // later visit draws from storage.
                        override fun success(response: JSONObject) {
                            holder.removeView(progress)
                            val storobj = StorageDay(response)
                            drawView(storobj, holder)
                            storage.put(position, storobj)
                        }

                        override fun fail(error: Exception) {
                            // On failure only the spinner is removed, leaving the page blank.
                            holder.removeView(progress)
                        }
                    })

                    AlmaLog.d("Loading page week: $week_offset")
                }
            }

            val scroll = ScrollView(context)
            scroll.addView(holder)

            container.addView(scroll)
            return scroll
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            // Equals maxWeek - minWeek: minWeek -4 and maxWeek 5 give 9 pages, weeks -4 through 4.
            return 0 - person_scroll.data.minWeek + person_scroll.data.maxWeek
        }


        /**
         * Builds one inflated row per particle, then replaces everything in holder, including the
         * spinner, with those rows. An empty week gets the configured empty-state widgets instead.
         */
        fun drawView(day: StorageDay, holder: LinearLayout) {
            val new_widgets = day.particles.map {

                val view = context.inflate(R.layout.classi_calendar_widget_particle)
                view.findViewById<ImageHolder>(R.id.imageholder).setImage(it.image)
                view.findViewById<ImageHolder>(R.id.imageholder).placeholder = R.drawable.placeholder
                view.findViewById<ImageHolder>(R.id.imageholder).error_fallback = R.drawable.placeholder

                view.findViewById<TextView>(R.id.subtitle).text = it.subtitle
                view.findViewById<TextView>(R.id.line1).text = it.line1
                view.findViewById<TextView>(R.id.title).text = it.title

                // Particles with state false get the placeholder colour for title and subtitle,
                // otherwise the normal text colour.
                if (it.state) {
                    view.findViewById<TextView>(R.id.subtitle).textColor = AppColor.textColor(person_scroll).toInt()
                    view.findViewById<TextView>(R.id.title).textColor = AppColor.textColor(person_scroll).toInt()
                } else {
                    view.findViewById<TextView>(R.id.subtitle).textColor = AppColor.placeholderColor(person_scroll).toInt()
                    view.findViewById<TextView>(R.id.title).textColor = AppColor.placeholderColor(person_scroll).toInt()
                }

                view.onClick { _ ->
                    person_scroll.openLink(it.link)
                }

                view.findViewById<LinearLayout>(R.id.badges).removeAllViews()

                val widgets =
                        it.icons.map {
                            val btn = CircleButton(view.context, null)
                            btn.fallback = LinearLayout.LayoutParams(1, 1)
                            btn.inner_size = 12f
                            btn.outer_size = 17f
                            btn.setIconParticle(it, person_scroll)
                            btn
                        }
                val space = widgets.map {
                    val v = View(view.context)
                    v.layoutParams = LinearLayout.LayoutParams(10, 10)
                    v
                }

                // Interleaves each icon button with a 10x10 spacer: two icons give button, spacer,
                // button, spacer.
                val combined = widgets.zip(space).flatMap { listOf(it.first, it.second) }

                view.findViewById<LinearLayout>(R.id.icons).removeAllViews()
                combined.forEach {
                    view.findViewById<LinearLayout>(R.id.icons).addView(it)
                }


                // Badges form one strip: particle colours win over the app's inverted-text and
                // contrast colours, and each badge is 30dp wide on a single line.
                val badgeViews = it.badges.mapIndexed {
                    index, particle ->
                    val v = TextView(view.context)
                    v.text = particle.title
                    v.layoutParams = LinearLayout.LayoutParams(view.context.convertDpToPixel(30f), ViewGroup.LayoutParams.WRAP_CONTENT)
                    v.setLines(1)
                    v.gravity = Gravity.CENTER
                    v.textColor = (particle.textColor ?: AppColor.invertedTextColor(person_scroll)).toInt()
                    val c = (particle.backgroundColor ?: AppColor.contrastColor(person_scroll)).toInt()

                    // Corner radii are x/y pairs in the order top-left, top-right, bottom-right,
                    // bottom-left. The first badge rounds its left side, the last rounds its right
                    // side, and middle badges get a plain colour. A single badge takes the first
                    // branch and gets only left rounding.
                    if (index == 0) {
                        val gd = GradientDrawable()
                        gd.setColor(c)
                        gd.cornerRadii = listOf(40f,40f, 0f,0f, 0f,0f, 40f,40f).toFloatArray()
                        v.background = gd

                    } else {
                        if (index == it.badges.size-1) {
                            val gd = GradientDrawable()
                            gd.setColor(c)
                            gd.cornerRadii = listOf(0f,0f, 40f,40f, 40f,40f, 0f,0f).toFloatArray()
                            v.background = gd

                        } else {
                            v.backgroundColor = c
                        }
                    }
                    val p = view.context.convertDpToPixel(2f)
                    v.setPadding(p,p,p,p)
                    v
                }

                badgeViews.forEach {
                    view.findViewById<LinearLayout>(R.id.badges).addView(it)
                }

                view
            }
            holder.removeAllViews()
            new_widgets.forEach {
                holder.addView(it)
            }

            if (day.particles.isEmpty()) {
                emptyHolder(holder)
            }
        }

        /**
         * Fills an empty week with a page of the configured empty widgets. Loading them needs the
         * activity, so without one only an error is logged and the week stays blank.
         */
        private fun emptyHolder(holder: LinearLayout) {
            val layout = LightPageFragment(context, null)
            holder.addView(layout)

            val a = activity
            if (a != null) {
                layout.loadWidgets(a, person_scroll.data.emptyWidgets)
            } else {
                AlmaLog.e("could not find activity for the empty holder of classi calendar widget")
            }
        }
    }

}
