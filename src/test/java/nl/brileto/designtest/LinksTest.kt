/*
 * Each test gets a fresh local server, started before it and stopped after it, which answers the
 * page requests made by UI.open and by taps. Most tests log in through UI.open, tap widgets by
 * label and then read the page state, the dialogs or the started activities that result.
 * linksAreParsedIntoProtocolAndResource calls Link directly and needs no page. The debounce test
 * writes last_click on the page fragment to move its clock without waiting.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.widgets.input.InputLinkWidget
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The link helpers of ActionHandler, tapped on the demo pages; then the rules of Link and the debounce. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun theMultiLinkChooserSetsTheChosenValue() {
        // UI.open logs in and taps the home button with this label, and the test fails unless a
        // page with the same title opens with widgets.
        val main = UI.open("Formulieren")
        UI.tap(main, "Kleur")
        // The chooser is the newest alert dialog, and its options are found as Button views by
        // their text.
        val chooser = ShadowAlertDialog.getLatestAlertDialog()!!
        UI.buttons(chooser.window!!.decorView).first { it.text == "Geel" }.performClick()
        // A condition that never holds makes idleUntil run the main looper for the full 300 ms, so
        // the choice reaches the widget.
        Host.idleUntil(300) { false }
        val input = UI.widget(main, "Kleur") as InputLinkWidget
        assertEquals("Geel", input.value)
        // The shown value and the submitted form value differ in case, so both are checked against
        // the chosen option.
        assertEquals("geel", input.formData()["kleur"])
        assertFalse(chooser.isShowing)
    }

    @Test
    fun changeVisibilityShowsHidesAndTogglesTheGroup() {
        val main = UI.open("Alle soorten links", "Alle links")
        // This is a lambda rather than a value, so each assertion reads the group as it is after
        // the latest tap.
        val group = { UI.top(main).option_page!!.groups.first { it.identifier == "extra_info" } }
        assertTrue(group().group_hidden)
        UI.tap(main, "Toon extra info")
        assertFalse(group().group_hidden)
        // Unhiding adds the group's widgets to the page's item list, which is why its text row can
        // now be found.
        assertTrue(UI.top(main).items.any { it.json_object.optString("text") == "Deze groep was verborgen." })
        UI.tap(main, "Wissel extra info")
        assertTrue(group().group_hidden)
    }

    @Test
    fun aSequenceRunsEachLinkAfterThePreviousOne() {
        val main = UI.open("Alle soorten links", "Alle links")
        UI.tap(main, "Reeks: badge, dan pagina")
        // The sequence's second link is a page link, so the test waits until the top page's url is
        // that page's url.
        assertTrue(Host.idleUntil { UI.top(main).option_page?.url == "v3/view/messages" })
    }

    @Test
    fun noActionAndUnknownProtocolsLeaveThePageAlone() {
        val main = UI.open("Alle soorten links", "Alle links")
        val page = UI.top(main)
        // The dialog is taken before the taps so that assertSame can show that no new dialog
        // appeared.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        UI.tap(main, "Doet niets (no-action)")
        UI.tap(main, "Onbekend protocol")
        Host.idleUntil(500) { false }
        assertSame(page, UI.top(main))
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    @Test
    fun linksAreParsedIntoProtocolAndResource() {
        val submit = Link.applyString("intern-submit:v3/form/contact?x=1")
        assertTrue(submit.equalsType(Link.Types.InternSubmitLink))
        assertEquals("v3/form/contact?x=1", submit.url)
        assertEquals("intern-submit:v3/form/contact?x=1", submit.full_url)
        val hash = Link.applyString("#v3/view/home")
        assertTrue(hash.equalsType(Link.Types.InternLink))
        assertEquals("v3/view/home", hash.url)
        // Only the leading '#' marks an intern link, and the rest, including a second '#', is kept
        // as the resource.
        assertEquals("v3/view/home#top", Link.applyString("#v3/view/home#top").url) // a later '#' stays
        assertTrue(Link.applyString("gopher:iets").equalsType(Link.Types.UnknownLink))
        assertTrue(Link.applyString("https://example.org/a").equalsType(Link.Types.WebLink))
        // A Link built from an empty JSON object falls back to the unknown type, with this
        // full_url.
        val missing = Link(JSONObject())
        assertTrue(missing.equalsType(Link.Types.UnknownLink))
        assertEquals("unknown:/", missing.full_url)
    }

    @Test
    fun submitsAndPageLinksAreDebouncedOtherLinksAreNot() {
        val main = UI.open("Alle soorten links", "Alle links")
        val pf = UI.top(main)
        val link = Link.applyString("intern-link:v3/view/messages")
        // Zero puts the last click far in the past, so the first debounced link passes.
        pf.last_click = 0
        assertTrue(pf.debounceClick(link))
        // A submit right after the page link is refused, because both kinds share the debounce
        // window.
        assertFalse(pf.debounceClick(Link.applyString("intern-submit:v3/form/x")))
        // intern-action links are not debounced, so they pass even inside the window.
        assertTrue(pf.debounceClick(Link.applyString("intern-action:refresh")))
        // Shifting last_click 401 ms earlier lets the same page link pass again, so the window
        // this test relies on is no longer than that.
        pf.last_click -= 401
        assertTrue(pf.debounceClick(link))
    }
}
