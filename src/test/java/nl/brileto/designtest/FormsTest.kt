/*
 * Drives the demo form pages through the UI helpers, which open a page by title, type into a field
 * by its label and tap a view by its text. The server's answer page is then read through UI.rows
 * as a map from field names to values. Each test gets a fresh server in server() and stops it in
 * stop(). Waits use Host.idleUntil with a condition where a result is expected, and fixed idles
 * where only time has to pass.
 */
package nl.brileto.designtest

import android.app.AlertDialog
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.widgets.input.InputDatetimeWidget
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Forms sent through ActionHandler from the stand-in server's demo pages, as a user taps them. */
@RunWith(RobolectricTestRunner::class)
class FormsTest {
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    @Test
    fun submitPostsTheFormAndShowsTheAnswerPage() {
        val main = UI.open("Formulieren")
        UI.type(main, "Naam", "Piet Boer")
        UI.tap(main, "Versturen (intern-submit)")
        assertTrue(Host.idleUntil { UI.top(main).option_page?.title == "Verstuurd" })
        // The answer page lists every field the server received.
        assertTrue(Host.idleUntil { Host.texts(UI.top(main).view!!).contains("Piet Boer") })
        // containsAll allows the server to list more fields than these three.
        assertTrue(UI.rows(main).entries.containsAll(mapOf("naam" to "Piet Boer", "formulier" to "contact", "soort" to "melk").entries))
    }

    @Test
    fun aPickedTimeIsPostedAndCancelKeepsIt() {
        val main = UI.open("Formulieren")
        // The page has more than one date-time widget, so the first one of type time is chosen.
        val time = UI.top(main).items.filterIsInstance<InputDatetimeWidget>().first { it.type == "time" }
        // Each call clicks the widget's top bar to open a new dialog and returns that newest
        // dialog.
        fun dialog(): AlertDialog {
            UI.show(main, time).findViewById<View>(R.id.top_bar).performClick()
            return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        }
        time.value = "00:15" // midnight
        // Confirming without a change keeps the preset value.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("00:15", time.formData().toMap()["tijd"])
        // Wheel position 8 sets the hour to 08 and leaves the minutes, so 00:15 becomes 08:15.
        dialog().let { it.findViewById<WheelPicker>(R.id.main_wheel_time_hour).setSelectedItemPosition(8); it.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        assertEquals("08:15", time.formData().toMap()["tijd"])
        // Cancel closes the dialog without writing anything, so the last confirmed time stays.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals("08:15", time.formData().toMap()["tijd"])
    }

    @Test
    fun aWrongInputShowsTheServersMessageAndKeepsThePage() {
        val main = UI.open("Formulieren")
        UI.type(main, "E-mail", "geen-adres")
        UI.tap(main, "Versturen (intern-submit)")
        assertTrue(Host.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The server's error text is shown as the dialog's message.
        assertEquals("Ongeldig e-mailadres: geen-adres", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // After the error the page does not change.
        assertEquals("Formulieren", UI.top(main).option_page?.title)
    }

    @Test
    fun inlineSubmitReplacesTheResultGroupInPlace() {
        val main = UI.open("Formulieren")
        UI.type(main, "Naam", "Klaas")
        UI.tap(main, "Versturen in de pagina (inline)")
        // The answer adds a group named Ontvangen to the current page instead of opening a new
        // page.
        assertTrue(Host.idleUntil { UI.top(main).option_page!!.groups.any { it.name == "Ontvangen" } })
        val page = UI.top(main).option_page!!
        assertEquals("Formulieren", page.title)
        // The placeholder group's text is gone, replaced by the result.
        assertFalse(Host.texts(UI.top(main).view!!).contains("Hier komt het resultaat van een inline verzending."))
        assertEquals("Klaas", UI.rows(main)["naam"])
    }

    @Test
    fun chainSubmitShowsTheAnswerPage() {
        val main = UI.open("Formulieren")
        UI.tap(main, "Versturen in een keten (chain)")
        assertTrue(Host.idleUntil { UI.top(main).option_page?.title == "Verstuurd" })
        // The chain sends the form's hidden fields too, such as formulier.
        assertEquals("contact", UI.rows(main)["formulier"])
    }

    @Test
    fun aChangedCheckboxIsReplacedByTheServersWidget() {
        val main = UI.open("Formulieren")
        UI.tap(main, "Herinneringen")
        // The checkbox's row is replaced by the widget the server sends back, whose text shows the
        // new state.
        assertTrue(Host.idleUntil { Host.texts(UI.top(main).view!!).contains("herinneringen: aan") })
    }

    @Test
    fun aCallbackSendsOnlyTheWidgetsValue() {
        val main = UI.open("Formulieren")
        UI.tap(main, "Boer Jansen")
        // Gives the callback time to reach the server, since nothing on this page changes.
        Host.idleUntil(1500) { false }
        // The profile page lists what the server stored: only the widget's own value.
        main.findViewById<CustomBottomBar>(R.id.tab_bar).setTab(3, false)
        assertTrue(Host.idleUntil { UI.top(main).option_page?.title == "Profiel" && UI.rows(main).containsKey("contact_boer") })
        // The other form fields were not sent with the callback.
        assertFalse(UI.rows(main).containsKey("naam"))
    }

    @Test
    fun loadReplacesTheGroupWithTheSameIdentifier() {
        val main = UI.open("Formulieren")
        UI.tap(main, "Herlaad deze groep (intern-load)")
        // Only the group with the identifier load is swapped, and the rest of the page, such as
        // its form fields, stays.
        assertTrue(Host.idleUntil { UI.top(main).option_page!!.groups.any { it.identifier == "load" && it.name.startsWith("Bijgewerkt") } })
        assertFalse(Host.texts(UI.top(main).view!!).contains("Deze groep wordt vervangen door intern-load."))
        assertEquals("contact", UI.rows(main)["formulier"])
    }

    @Test
    fun deletedItemGoesAndALockedOneComesBackWithTheRefusal() {
        val main = UI.open("Items verwijderen", "Items")
        val count = UI.top(main).items.size
        UI.tap(main, "Item 1")
        // The item leaves the list at once, before the server answers.
        assertEquals(count - 1, UI.top(main).items.size)
        Host.idleUntil(1000) { false }
        // Waits first, so the first deletion's answer has arrived before the next tap.
        UI.tap(main, "Vergrendeld item")
        assertTrue(Host.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals("Dit item is vergrendeld en kan niet verwijderd worden", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // After the refusal the count is still one lower: item 1 stays gone and the locked item is
        // back.
        assertEquals(count - 1, UI.top(main).items.size)
        assertTrue(UI.top(main).items.any { it.json_object.optString("title") == "Vergrendeld item" })
        // Reloaded, the server's list no longer holds item 1.
        val shown = UI.top(main).items
        UI.top(main).refreshPage()
        // Waits for a new item list, not just the old list object, and checks that item 1 is
        // missing from it.
        assertTrue(Host.idleUntil { UI.top(main).items !== shown && UI.top(main).items.none { it.json_object.optString("category") == "Item 1" } })
    }

    @Test
    fun aSessionTokenInTheAnswerRestartsTheLogin() {
        // Opens tab 3 with no page title to look for; only the top page's title Profiel is
        // awaited.
        val main = UI.open("", "Profiel", tab = 3)
        UI.type(main, "Gebruikersnaam", "demo")
        // The password sits in an input row widget with no label to type by, so its edit field is
        // filled directly.
        UI.show(main, UI.top(main).items.first { it.widgetType == "input_row_widget" }).let { UI.edit(it)!!.setText("demo123") }
        UI.tap(main, "Wissel van account")
        assertTrue(Host.idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        // A session token in the answer makes the app start the login activity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun tabsInTheAnswerReplaceTheTabBar() {
        val main = UI.open("", "Profiel", tab = 3)
        UI.tap(main, "Extra tab tonen")
        UI.tap(main, "Instellingen opslaan")
        // The answer's tabs, now five with the extra tab, replace the stored tabs.
        assertTrue(Host.idleUntil { main.authenticationResult?.tabs?.size == 5 })
    }

    @Test
    fun aNameWithBracketsSendsEveryValueAPlainNameOnlyTheLast() {
        val main = Host.login()
        // A page answer with the same names in two groups, handed over as the page's own request does.
        UI.top(main).loadPageHandleSuccess(JSONObject("""{"page":{"title":"Oogst","groups":[{"name":"Eerste","widgets":[
            {"widget-type":"input_hidden_widget","submit_name":"gewas[]","value":"tarwe"},{"widget-type":"input_hidden_widget","submit_name":"soort","value":"melk"}]},
            {"name":"Tweede","widgets":[{"widget-type":"input_hidden_widget","submit_name":"gewas[]","value":"gerst"},
            {"widget-type":"input_hidden_widget","submit_name":"soort","value":"kaas"},{"widget-type":"button_widget","name":"Oogst versturen","link":"intern-submit:v3/form/oogst"}]}]}}"""))
        // Lets the new page's views be built before the button is tapped.
        Host.idleUntil(300) { false }
        UI.tap(main, "Oogst versturen")
        assertTrue(Host.idleUntil { UI.top(main).option_page?.title == "Verstuurd" })
        // The server lists what it received: both values of gewas[], and soort once, the last one.
        assertEquals(mapOf("gewas[]" to "tarwe, gerst", "soort" to "kaas"), UI.rows(main))
    }
}
