/*
 * Drives search and paging on the page at the top of MainActivity's stack, reading it through
 * UI.top each time. Each test types into EditText fields or scrolls the RecyclerView. It then
 * waits with Host.idleUntil until the page's option_page or widget items reflect what the server
 * answered. products keeps only the ProductRowWidget items, so its size and titles can be checked.
 */
package nl.brileto.designtest

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search (server search page, in-page filter) and load more, as a user types and scrolls. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * A new server for each test, stopped after it.
     */
    @Before fun server() { Host.startServer() }
    @After fun stop() { Host.stopServer() }

    /**
     * Read anew on every call, because a new result page or a loaded page changes the items.
     */
    private fun products(main: MainActivity) = UI.top(main).items.filterIsInstance<ProductRowWidget>()

    @Test
    fun typedQueryIsSentAndTheResultPageShown() {
        val main = Host.login()
        // check rather than assert: if the home page never loads, this throws
        // IllegalStateException before the search steps begin.
        check(Host.idleUntil { main.bigFragmentManager.currentActive?.option_page != null })
        val home = UI.top(main)
        UI.tap(main, "Zoeken")
        assertTrue(Host.idleUntil { UI.top(main) !== home })
        val field = UI.top(main).view!!.findViewById<EditText>(R.id.header_search_field)
        field.setText("m")
        // Two quick edits: only the result group for "melk" is awaited, so the last text typed is
        // the query that counts.
        field.setText("melk")
        assertTrue(Host.idleUntil { UI.top(main).option_page?.groups?.firstOrNull()?.name == "Resultaten melk" })
        assertTrue(products(main).isNotEmpty())
        // Every result title, lowercased, contains the query.
        assertTrue(products(main).all { it.json_object.getString("title").lowercase().contains("melk") })
    }

    @Test
    fun theInPageFilterHidesTheRowsThatDoNotMatch() {
        val main = UI.open("", "Artikelen", tab = 2)
        val first = products(main).first().json_object.getString("title")
        // Typing the first product's lowercased title must leave visible only rows whose title is
        // exactly that title.
        UI.top(main).view!!.findViewById<EditText>(R.id.search_on_page_text).setText(first.lowercase())
        val shown = UI.top(main).items.filter { !it.hidden }
        assertTrue(shown.filterIsInstance<ProductRowWidget>().all { it.json_object.getString("title") == first })
        UI.top(main).view!!.findViewById<EditText>(R.id.search_on_page_text).setText("zzzz")
        // A filter that matches nothing hides every product row; the empty text on the next step
        // shows them all again.
        assertTrue(products(main).all { it.hidden })
        UI.top(main).view!!.findViewById<EditText>(R.id.search_on_page_text).setText("")
        assertTrue(products(main).none { it.hidden })
    }

    @Test
    fun scrollingDownLoadsMorePagesUntilThereIsNoNextLink() {
        val main = UI.open("", "Artikelen", tab = 2)
        // Each round scrolls to the last item, where loading starts, and waits for the group
        // "list_n". Rounds 2, 3 and 4 load those three pages, and the message names the page that
        // did not come.
        for (n in 2..4) {
            UI.top(main).view!!.findViewById<RecyclerView>(R.id.my_recycler_view).scrollToPosition(UI.top(main).items.size - 1)
            assertTrue("page $n", Host.idleUntil { UI.top(main).option_page!!.groups.any { it.identifier == "list_$n" } })
        }
        // All four pages together give 32 product rows.
        assertEquals(32, products(main).size)
        // After the last page there is no load_more_link, and no LoadMoreWidget row is left.
        assertFalse(UI.top(main).option_page!!.load_more_link.isDefined())
        assertFalse(UI.top(main).items.any { it is LoadMoreWidget })
    }
}
