/*
 * Drives the logged-in app through Host and checks widget rendering. The first test opens the demo
 * pages from home, keeps one widget per type and then requires each of the 122 listed types to
 * have rendered as a known widget with a view. The other tests check how colours are inherited
 * from group, page and login style, and how the sound widget plays and shows its clock. Two shared
 * helpers do the work: openFromHome taps a home row or follows an intern link, waits for a new
 * non-empty page and records its first rows in firstItems, and bindAll forces layout passes so
 * every row gets a view.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.widgets.input.InputLessonTimeWidget
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Every widget type of the finders renders from the stand-in server's demo pages. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun everyWidgetTypeRendersFromTheDemoPages() {
        val main = Host.login()
        val seen = mutableMapOf<String, Widget>()
        // Each label is matched exactly against a shown text on home; the last entry starts with
        // intern- and is therefore opened as a link instead of a tap.
        for (label in listOf("Basis en knoppen", "Lijsten en kaarten", "Media en kaarten", "Formulieren",
                "Winkel en sparen", "Classi", "Dating", "Rooster", "intern-link:v3/view/profile")) {
            // firstItems was set by openFromHome to the rows the page opened with, so the next
            // line also records types that a bound load_more_widget replaced; putIfAbsent keeps
            // the first widget seen per type, so a later good copy never hides an earlier
            // UnknownWidget.
            val page = openFromHome(main, label)
            (firstItems + page.items).filter { it.view != null }.forEach { seen.putIfAbsent(it.widgetType, it) }
            if (label == "Basis en knoppen") {
                val groups = page.items.filterIsInstance<WidgetGroup>()
                // A type the app does not know still gets a row: an UnknownWidget with a view.
                assertTrue(page.items.any { it is UnknownWidget && it.widgetType == "hologram_widget" && it.view != null })
                // single() fails unless the group named broken holds exactly one widget, and that
                // text field must show the error text in place of its content.
                val broken = groups.first { it.identifier == "broken" }.widgets.single()
                assertTrue(broken is TextFieldWidget && Host.texts(broken.view!!).any { it.startsWith("Error found in the data from the server") })
            }
            if (label == "Winkel en sparen") { // each stamp's cell takes its fifth of the row, its month and day on one line
                val stamps = page.items.filterIsInstance<StampCardOverview>().single().view!!
                // row is the content width; each cell holding a non-empty text must be at least a
                // fifth of it, less one pixel for rounding (1000 px gives 199), and the text must
                // fit one line.
                val row = stamps.width - stamps.paddingLeft - stamps.paddingRight
                assertTrue(texts(stamps).let { c -> c.isNotEmpty() && c.all { it.lineCount == 1 && (it.parent as View).width >= row / 5 - 1 } })
            }
            if (label == "Classi") { // an input widget's particle shows its title and posts under its name
                val input = page.items.filterIsInstance<ClassiInputWidget>().first()
                assertEquals("Naam", input.view!!.findViewById<TextView>(R.id.title).text.toString())
                // Exactly one key is posted, so the widget adds no other form fields.
                assertEquals(setOf("classi_naam"), input.formData().toMap().keys)
                // the override switch shows the override flag that is posted
                assertFalse(page.items.filterIsInstance<ClassiInputTextOverridableWidget>().single().view!!.findViewById<Switch>(R.id.checkbox).isChecked)
                // a row the list binds to another field leaves the first field's value as it was
                val big = page.items.filterIsInstance<ClassiInputTextBigWidget>().first()
                // The form data is read before the second widget is bound onto big's view, to
                // compare it with the data read afterwards.
                val before = big.formData().toMap()
                ClassiInputTextBigWidget(JSONObject("""{"submit_name":"ander","value":"x"}"""), big).runBack(main, big.view!!)
                assertEquals(before, big.formData().toMap())
                // a person's checkbox opens its onchange link when tapped, not when it is shown
                val person = page.items.filterIsInstance<ClassiInputCheckboxPersonExtendedWidget>().single()
                val checkbox = ClassiInputCheckboxPersonExtendedWidget(JSONObject("""{"onchange":"intern-link:v3/view/profile"}"""), person)
                // The copy gets person's delegate, so a link it requested would reach the same
                // handler as the real row.
                checkbox.delegate = person.delegate
                checkbox.runBack(main, person.view!!)
                // A condition that is never true just runs the loopers for the whole timeout, here
                // 600 ms; binding alone must leave page current.
                Host.idleUntil(600) { false }
                assertSame(page, main.bigFragmentManager.currentActive)
                var row: View = person.view!!.findViewById(R.id.title)
                // Climbs from the title to the nearest ancestor with a click listener; at the root
                // the parent is no View and the cast throws.
                while (!row.hasOnClickListeners()) row = row.parent as View
                row.performClick()
                // The tap must open the onchange link's page, whose title is Profiel.
                assertTrue(Host.idleUntil { main.bigFragmentManager.currentActive?.option_page?.title == "Profiel" })
                // Returns to the Classi page, so the back press at the end of the loop lands on
                // home again.
                main.onBackPressed(); Host.idleUntil(600) { false }
            }
            if (label == "Formulieren") { // a lesson time, a slider and stars show their values
                assertTrue(Host.texts(page.items.filterIsInstance<InputLessonTimeWidget>().single().view!!).contains("les-17"))
                val rows = page.items.filter { it.widgetType == "input_row_widget" }.map { it.view!! }
                // firstNotNullOf takes the first input row that holds a SeekBar and throws if none
                // does.
                val slider = rows.firstNotNullOf { it.findViewById<SeekBar>(R.id.seekBar) }
                // Comparing pairs checks the maximum 200 and the progress 40 in one assertion.
                assertEquals(200 to 40, slider.max to slider.progress)
                assertEquals(4f, rows.firstNotNullOf { it.findViewById<RatingBar>(R.id.ratingBar) }.rating)
            }
            // Back to home, where the next label must be found.
            main.onBackPressed(); Host.idleUntil(600) { false }
        }
        val types = WIDGET_TYPES.trim().split(Regex("\\s+"))
        // The count guards the list itself, so a name lost or merged when it is edited shows up
        // here.
        assertEquals(122, types.size)
        // A type fails when no widget of it had a view, when the kept one is an UnknownWidget, or
        // when its view is null; comparing with an empty list prints the failing names.
        val faults = types.filter { t -> seen[t].let { it == null || it is UnknownWidget || it.view == null } }
        assertEquals(emptyList<String>(), faults)
    }

    @Test
    fun aWidgetKeepsItsOwnColoursAndTakesTheOthersFromGroupPageAndApp() {
        val main = Host.login()
        val home = main.bigFragmentManager.currentActive!!
        // A server answer for the home page, handed over as the page's own request does on success.
        home.loadPageHandleSuccess(JSONObject("""{"page":{"title":"Stijl","style":{"text_color":"#110000"},"groups":[
            {"name":"G","style":{"background":"#EEEEEE"},"widgets":[{"widget-type":"text_field_widget","text":"erft"},
                {"widget-type":"text_field_widget","text":"eigen","style":{"text_color":"#00AA00","background":"#000000"}}]},
            {"name":"H","widgets":[{"widget-type":"text_field_widget","text":"pagina"}]}]}}"""))
        // The answer only replaces the page's rows; bindAll lays them out so each has a view
        // before colours are read.
        bindAll(home)
        // Widgets are found by the text field of their JSON, which differs for each widget in this
        // answer.
        val widget = { text: String -> home.items.first { it.json_object.optString("text") == text } }
        // Yields the text colour of R.id.textView and the view's background colour; a background
        // other than a ColorDrawable makes the cast throw.
        val shown = { text: String -> widget(text).view!!.let { listOf(it.findViewById<TextView>(R.id.textView).currentTextColor, (it.background as ColorDrawable).color) } }
        // erft has no style: text #110000 from the page, background #EEEEEE from its group G.
        assertEquals(listOf(0xFF110000.toInt(), 0xFFEEEEEE.toInt()), shown("erft"))
        // eigen's own style wins over both the group and the page.
        assertEquals(listOf(0xFF00AA00.toInt(), 0xFF000000.toInt()), shown("eigen"))
        // Group H sets no background, so the view stays white, while the text colour still comes
        // from the page.
        assertEquals(listOf(0xFF110000.toInt(), Color.WHITE), shown("pagina"))
        // What no page sets comes from the style of the login answer (base #2E7D32).
        assertEquals(0xFF2E7D32.toInt(), widget("eigen").colorWithName(Node.Colors.BaseColor).toInt())
        // A page that a link pushes has no such parent: the server sends the app's style with it.
        val pushed = openFromHome(main, "intern-link:v3/view/widgets-forms").items.first()
        assertEquals(0xFF2E7D32.toInt(), pushed.colorWithName(Node.Colors.BaseColor).toInt())
    }

    @Test
    fun playOnTheSoundcloudWidgetPlaysTheTrackAndShowsItsTime() {
        val url = "http://127.0.0.1:${Host.port}/media/aflevering1.wav"
        // ShadowMediaPlayer only prepares sources it has media info for; this registers the
        // track's URL with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        val page = openFromHome(Host.login(), "Media en kaarten")
        val view = page.items.first { it is SoundcloudWidget }.view!!
        // player is held by SoundcloudWidget itself and is read after the page has bound the
        // widget.
        val player = SoundcloudWidget.player
        assertEquals(DataSource.toDataSource(url), shadowOf(player).dataSource)
        assertEquals("Landbouwkring - Aflevering 1", view.findViewById<TextView>(R.id.subtitle).text.toString())
        assertFalse(player.isPlaying) // autoplay is off
        view.findViewById<View>(R.id.play).performClick()
        assertTrue(player.isPlaying)
        val time = view.findViewById<TextView>(R.id.timeplaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        // After 3000 ms of looper time either 2 or 3 seconds is accepted, as the clock's first
        // update need not coincide with the start of playback.
        assertTrue(time.text.toString() in listOf("00:02", "00:03")) // the shown time runs while it plays
        view.findViewById<View>(R.id.play).performClick()
        assertFalse(player.isPlaying)
        val paused = time.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(paused, time.text.toString()) // the time stands still while paused
    }

    companion object {
        /** Taps the row with [label] on home (or opens the menu's link) and returns the page it opens, every row bound. */
        fun openFromHome(main: MainActivity, label: String): PageFragment {
            val home = main.bigFragmentManager.currentActive!!
            // Home is bound first so the row with the label has a view that find can reach.
            bindAll(home)
            // The menu's (drawer's) link goes through the code's own entry point, as its row would.
            if (label.startsWith("intern-")) home.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString(label)) else {
                // Searches the whole window depth-first from the decor view and takes the first
                // shown TextView with exactly this text.
                var v: View? = find(main.window.decorView, label)
                // Climbs to the nearest clickable ancestor; v!! throws when the label is missing
                // or nothing above it is clickable.
                while (v != null && !v.isClickable) v = v.parent as? View
                v!!.performClick()
            }
            // Waits until a page other than home is current and has rows; check throws
            // IllegalStateException with the label as message when the wait runs out.
            check(Host.idleUntil { main.bigFragmentManager.currentActive.let { it != home && it!!.items.isNotEmpty() } }) { label }
            // Recorded before bindAll, so a load_more_widget that replaces itself once bound still
            // appears here.
            firstItems = main.bigFragmentManager.currentActive!!.items
            return bindAll(main.bigFragmentManager.currentActive!!)
        }

        /** The rows the page opened with (a bound load_more_widget is replaced by the rows it loads). */
        var firstItems: List<Widget> = emptyList()

        fun bindAll(page: PageFragment): PageFragment {
            // Twice: a first bound load_more_widget appends rows that need their own layout pass.
            repeat(2) {
                // Idling first lets pending adapter updates reach the list before it is laid out.
                Host.idleUntil(1000) { false }
                // A list 1080 px wide and 200000 px tall lets RecyclerView bind every row, not
                // only those a real screen would show; a missing or hidden list is skipped.
                page.view!!.findViewById<RecyclerView>(R.id.my_recycler_view)?.takeIf { it.isShown }?.apply {
                    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY))
                    layout(0, 0, 1080, 200000)
                }
            }
            return page
        }

        /**
         * Collects non-empty TextViews depth-first in child order; empty texts are left out, so
         * blank cells do not count in the stamp check.
         */
        private fun texts(view: View): List<TextView> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else listOfNotNull((view as? TextView)?.takeIf { it.text.isNotEmpty() })

        private fun find(view: View, text: String): View? {
            // A TextView that is not shown is skipped, so a hidden copy of the label is never
            // tapped; among shown ones the first in child order wins.
            if (view is TextView && view.text.toString() == text && view.isShown) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
            return null
        }

        /**
         * Names are separated by any whitespace, so line breaks and indentation inside the string
         * do not matter.
         */
        val WIDGET_TYPES = """
                accept_message_widget ad_widget alert_widget attendance_widget availability_widget
                barcode_widget big_accept_widget button_icon_left_widget button_icon_right_widget
                button_row_widget button_widget calendar_row_widget calendar_widget center_button_widget
                classi_alert_widget classi_button_cloud_widget classi_button_row_widget classi_button_widget
                classi_calendar_widget classi_course_badge_widget classi_course_block_widget
                classi_course_large_widget classi_course_scroll_widget classi_course_widget
                classi_explanation_widget classi_groupheader_widget classi_heading_large_widget
                classi_heading_person_widget classi_heading_widget classi_image_scroll_widget
                classi_image_widget classi_info_badges_widget classi_info_icons_widget
                classi_info_interval_widget classi_info_widget classi_input_checkbox_info_widget
                classi_input_checkbox_person_extended_widget classi_input_checkbox_person_simple_widget
                classi_input_image_widget classi_input_text_big_widget classi_input_text_overridable_widget
                classi_input_widget classi_key_value_widget classi_location_widget classi_message_widget
                classi_navigation_widget classi_notification_widget classi_participant_widget
                classi_person_extended_widget classi_person_profile_widget classi_person_scroll_widget
                classi_person_widget classi_punch_card_container_widget classi_punch_card_widget
                classi_scan_widget classi_separator_widget classi_stats_scroll_widget classi_text_widget
                classi_title_widget classi_track_widget countdown_widget coupon_widget dating_widget
                distribution_bar_widget double_option_button_widget event_notification_widget
                event_presence_widget event_row_widget explanation_widget group_row_widget guest_widget
                image_strip_widget image_widget info_button_badge_widget info_button_message_widget
                information_row_widget input_chat_text_widget input_datetime_widget input_edit_checkbox_widget
                input_edit_phone_widget input_edit_text_widget input_hidden_widget input_image_upload
                input_lesson_time_widget input_link_widget input_row_widget input_select_contact_widget
                lesson_time_widget like_button_row_widget load_more_widget lustrumguest_widget
                map_address_widget maps_widget message_row_widget monochomeguest_widget mosaic_widget
                municipality_announcement_widget municipality_discussion_widget municipality_location_widget
                my_members_row_widget navigation_widget page_image_header_widget participant_widget
                photo_album_widget photoslider_widget product_header_widget product_price_widget
                product_row_widget profile_page_header_widget reaction_input_widget reaction_row_widget
            select_and_insert_widget separator_widget small_ad_widget soundcloud_player_widget
            stamp_card_overview stamp_card_widget tab_bar_widget text_field_widget user_overview_widget
            wall_item_widget youtube_row_widget"""
    }
}
