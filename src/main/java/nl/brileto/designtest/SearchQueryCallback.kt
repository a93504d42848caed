/*
 * Searches for a typed query: shows the fragment's loader, then sends the query, the search link's
 * URL and the parent node through the default rest connection. On success the result becomes the
 * option page, its widgets and main content are applied, the loader is hidden and the background
 * set. On failure the error is logged and printed and the loader hidden.
 */
package nl.brileto.designtest

import android.util.Log

import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.structure.Page

class SearchQueryCallback(private val searchAction: PageFragmentHandleSearch, private val pageFragment: PageFragment) : AlmanCallback<String> {

    override fun onAction(i: String) {
        pageFragment.showLoader(true)
        RestClient.getDefaultConnection().searchWithQuery(searchAction.link.url, i, pageFragment.parentNode, object : RestClient.ResponsePageCallback {
            override fun success(page: Page) {
                pageFragment.option_page = page

                // Widgets are prepared before the main content is applied to them.
                pageFragment.applyPagePrepareWidgets(page);

                pageFragment.applyPageApplyMainContent(page)
                pageFragment.showLoader(false)
                searchAction.fragment.setBackground(page)
            }

            override fun fail(error: Exception) {
                Log.e("Brileto", "ERROR")
                error.printStackTrace()
                pageFragment.showLoader(false)
            }
        })
    }
}
