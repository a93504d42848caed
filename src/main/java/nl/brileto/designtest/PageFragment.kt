/*
 * Shows one server-described Page inside a support-library fragment and acts as the WidgetDelegate
 * for its widgets. A Link, or a Page passed in the arguments, is turned into a Page in one of
 * three ways: from a valid CacheObject, from content already carried by the link, or through a
 * RestClient request. applyPage then flattens the page's groups into `items`, shows them in either
 * the recycler list or the single-list layout, and draws the bottom widgets, in-page tabs, header
 * menu and background. Widgets call back here to navigate (debounced, then passed to
 * ActionHandler), to broadcast messages, and to replace or append groups. Page actions are queued
 * on the run_queue of every matching page in every fragment registered in PageFragmentMemory, and
 * handleQueue drains them on resume, on becoming visible and on each page apply. Nearly all UI
 * work runs through onActivityAvailable, which does nothing until newInstance has set the activity
 * and onCreateView has set the_view.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.facebook.CallbackManager
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.util.UUID

import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getParentNode
import nl.brileto.designtest.extensions.getLink
import nl.brileto.designtest.extensions.getPage
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.setOnTextChanged
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.getPickImageChooserCustomIntent
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.CacheObject
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.designtest.utilities.datastructures.PageAction
import nl.brileto.designtest.utilities.datastructures.PageTab
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.onClick
import org.json.JSONArray
import org.json.JSONObject

/**
 * Page works a bit like layouts, it contains a bunch of elements (wrapped in widgets)
 */
class PageFragment : android.support.v4.app.Fragment(), WidgetDelegate {

    /**
     * Random per instance; is_the_same compares fragments by this value instead of by reference.
     */
    var uuid: UUID = UUID.randomUUID()
    /**
     * Flat list of group headers and widgets built by applyPagePrepareWidgets. Search filtering,
     * activity-result routing, message broadcast and the full-screen layout check all read it.
     */
    var items: List<Widget> = emptyList()
    /**
     * Created in onCreateView only when an activity is available; while it is null, setHeader
     * skips every menu update.
     */
    var menuController: MenuController? = null
    var adapter: WidgetScrollAdapter? = null
    /**
     * Link this fragment shows. onStart restores it from the arguments and refreshPage reloads it.
     */
    var link: Link? = null
    /**
     * Makes applyPageHandlePopup open the page popup once per fragment, even when refreshes call
     * applyPage again.
     */
    var popup_has_been_handled = false

    /**
     * Links of the in-page tabs, indexed like the tabs; set by applyPage and bounds-checked by
     * openInPageTab.
     */
    var page_tabs: List<Link> = emptyList()
    /**
     * Base upload address for cropped images; onActivityResultHandleImageUploadAfterCrop adds the
     * default arguments after "?" or "&".
     */
    var uploadUrlForImages : String = ""

    /*
    Pages of the in-page tabs, by tab index.
     */
    var tab_cache: Map<Int, Page> = emptyMap()

    /**
     * Built once on the first drawInPageTabs and reused afterwards. It is detached while the tabs
     * are rebuilt and attached again only after the stored tab is selected, so the rebuild itself
     * never calls openInPageTab.
     */
    var tablistener: TabLayout.OnTabSelectedListener? = null

    /**
     * Parent of every Page built here. When it is an AuthenticationResult, handleOpenPage opens
     * its open_page once.
     */
    var parentNode: Node? = null

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult; other classes can read it, only this
         * companion can change it.
         */
        var CAMERA_UPLOAD_ID = 3333
            private set
        /**
         * Request code of the image picker. onActivityResult checks it before any other handler
         * and returns after handling it.
         */
        var REQUEST_CODE_PICKER = 13424
            private set

        /**
         * The only shown way to give the fragment its activity. A fragment made with the plain
         * constructor never passes onActivityAvailable, so all activity-dependent work is skipped.
         */
        fun newInstance(activity: Activity): PageFragment {
            val page_fragment = PageFragment()
            page_fragment.dont_use_the_activity = activity

            return page_fragment
        }
    }

    /**
     * Replaces the sub page when one is open, otherwise the main page. Both branches run the full
     * applyPage, not applyPartialPage.
     */
    fun setNewPageOrSubpage(page: Page) {
        if (sub_page != null) {
            sub_page = page
            applyPage(page)
        } else {
            option_page = page
            applyPage(page)
        }
    }

    /**
     * The interceptor is only applied in widgetRequestsNavigationToLink; the WithoutWidget path
     * sends links on unchanged.
     */
    fun setLinkInterceptor(link : AlmanCallbackWithReturn<Link, Link>) {
        this.linkInterceptor = link
    }

    val activity_2 = "Don't use this but use onActivityAvailable"

    /**
     * Runs the callback at once with this fragment and drops its return value.
     */
    override fun getFragment(run: (pageFragment: PageFragment) -> Any) {
        run(this)
    }


    /**
     * Main page of the fragment. sub_page below holds the page of the open in-page tab, and many
     * methods use sub_page ?: option_page so that the tab content takes priority.
     */
    var option_page: Page? = null
    var sub_page: Page? = null

    /**
     * Index of the selected in-page tab, reset to 0 in onCreate. selectedTabGroup decides which
     * groups with a tabGroup other than -1 are shown.
     */
    var selectedInPageTabTab = 0
    var selectedTabGroup = 0


    /**
     * When true, applyPageApplyMainContent always uses the single-list layout instead of the
     * recycler view.
     */
    var force_usage_list_sigle = false;

    /* Just a snackbar which can be shown */
    var snackbar: android.support.design.widget.Snackbar? = null

    /* Set when a page is opened with the "bottom" transition, starting a new stack */
    var is_new_stack = false


    /**
     * Order is main page, sub page, then every cached tab page. broadcastPageAction matches action
     * patterns against the urls of all of them.
     */
    fun findPages() : List<Page>  {
        var pages = mutableListOf<Page>()
        if(option_page != null) {
            pages.add(this.option_page!!)
        }

        if(sub_page != null) {
            pages.add(this.sub_page!!)
        }

        for(x in tab_cache) {
            pages.add(x.value)
        }

        return pages
    }

    /**
     * Both queues are copied before entries are removed, so the loop works on a snapshot. Links
     * queued while it runs (for example by a CURRENT_PAGE broadcast that calls back into here) are
     * not iterated now and wait for the next call.
     */
    fun handleQueue() {
        val from_option_page = (this.option_page?.run_queue ?: mutableListOf<Link>()).toList()
        val from_sub_page = (this.sub_page?.run_queue ?: mutableListOf<Link>()).toList()
        // Queue entries are removed with the AcceptAllLinksFirst and AcceptAllLinksSecond filters
        // after the snapshot is taken.
        this.option_page?.run_queue?.removeAll(AcceptAllLinksFirst)
        this.sub_page?.run_queue?.removeAll(AcceptAllLinksSecond)
        // Main page links run before sub page links. A failing link is logged and the loop moves
        // on to the next one.
        for (action in from_option_page + from_sub_page) {
            try {
                AlmaLog.d("Handling on page ${this.option_page?.url ?: " -- "}/${this.sub_page?.url ?: " -- "} action ${action.toString()}")
                this.widgetRequestsNavigationToLinkWithoutWidget(action)
            } catch (e: Exception) {
                AlmaLog.d(action.toString())
                AlmaLog.e(e)
            }
        }
    }

    /**
     * Each entry of "actions" is parsed and broadcast, then the queue is drained once. A parse
     * error logs the whole JSON and stops the remaining actions, but actions broadcast before it
     * stay queued.
     */
    fun handleOptionalActionFromJson(json: JSONObject) {
        try {
            if(json.has("actions")) {
                for (action in json.getJSONObjectArray("actions").map { PageAction.fromJson(it) }) {
                    AlmaLog.d("Added page action ${action}")
                    this.broadcastPageAction(action)
                }
                this.handleQueue()
            }
        } catch (e: Exception) {
            AlmaLog.d(json.toString(2))
            AlmaLog.e(e)
        }
    }

    /**
     * Drains the queue when the fragment becomes visible, so actions queued while it was hidden
     * run when it is shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AlmaLog.d("Visibiltiy ${isVisibleToUser}")

        if (isVisibleToUser) {
            this.handleQueue()
        }
    }


    /**
     * Drains pending actions, then reapplies the main page's header so the menu reflects this page
     * after the user returns to it. onStart also calls this directly when it applies a page.
     */
    override fun onResume() {
        super.onResume()
        this.handleQueue()

        this.option_page?.let {
            this.onActivityAvailable({ a, _ ->
                this.setHeader(it, a)
            })
        }
    }

    /**
     * Calls onDestroy on every widget of the main page's groups and bottom groups; the sub page
     * and cached tab pages are not covered.
     */
    fun removeOldWidgets() {
        this.option_page?.groups?.forEach { g ->
            g.widgets.forEach { it.onDestroy() }
        }

        this.option_page?.bottom_widgets?.forEach { b ->
            b.widgets.forEach { it.onDestroy() }
        }
    }

    /**
     * Widgets are destroyed first; removal from PageFragmentMemory stops broadcastPageAction from
     * queuing links on this fragment.
     */
    override fun onDestroy() {
        this.removeOldWidgets()
        super.onDestroy()
        PageFragmentMemory.remove(this)
    }

    fun is_the_same(pf: PageFragment): Boolean {
        return uuid == pf.uuid
    }

    /*
        views
     */

    /**
     * current view
     */
    var the_view: View? = null

    /**
     * Returns the framework view, which stays null until onCreateView has returned; the rest of
     * the class uses the_view, which is set earlier.
     */
    override fun getView(): View? {
        return super.getView()
    }

    /**
     * Set only by newInstance and read only by the two onActivityAvailable methods.
     */
    private var dont_use_the_activity: Activity? = null

    /**
     * Runs the callback synchronously only when an activity is set, the view exists and the
     * activity is not destroyed. Otherwise the work is silently dropped.
     */
    fun onActivityAvailable(success: (a: Activity, v: View) -> Unit) {
        val act = this.dont_use_the_activity
        val view = this.the_view

        if (act != null && view != null && !act.isDestroyedBackwardCompat()) {
            success(act, view)
        }
    }

    /**
     * Same check as above, but calls fail instead of doing nothing when the activity or view is
     * missing.
     */
    fun onActivityAvailable(success: (a: Activity, v: View) -> Unit, fail: () -> Unit) {
        val act = this.dont_use_the_activity
        val view = this.the_view

        if (act != null && view != null && !act.isDestroyedBackwardCompat()) {
            success(act, view)
        } else {
            fail()
        }
    }

    /*
        Lifecycle definition
     */
    var hide_navigation = false

    /**
     * Registers the fragment in PageFragmentMemory, which broadcastPageAction walks, and starts on
     * the first in-page tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.selectedInPageTabTab = 0
        PageFragmentMemory.append(this)
    }

    /**
     * the_view is assigned right after inflation so that onActivityAvailable can already succeed
     * while the view is being created, for example to build the MenuController.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var view: View = inflater.inflate(R.layout.pagefragment_list, null, false)

        this.the_view = view

        // hide_navigation has to be set before the view is created for the app bar to be hidden.
        if(this.hide_navigation) {
            view.findViewById<AppBarLayout>(R.id.app_bar_layout).visibility = View.GONE
        }

        onActivityAvailable({ a, v ->
            this.menuController = MenuController(v, a)
        })

        val the_view = this.the_view!!

        var search_text_view = the_view.findViewById<EditText>(R.id.search_on_page_text)

        view.findViewById<ImageHolder>(R.id.inpage_search_icon).setImage("md-search", AppColor.grey().toInt())
        view.findViewById<ImageHolder>(R.id.inpage_search_cross).setImage("md-close", AppColor.grey().toInt())


        // The clear button empties the field, drops focus and resets the filter so that every item
        // shows again.
        view.findViewById<ImageHolder>(R.id.inpage_search_cross).setOnClickListener({
            search_text_view.setText("")
            search_text_view.clearFocus()

            filterItemsBySearchValue("")
        })

        // Filters on every text change; null text is ignored.
        search_text_view.setOnTextChanged({ a: CharSequence?, _: Int, _: Int, _: Int ->
            if (a != null) {
                AlmaLog.d("Search ${a.toString()}")
                filterItemsBySearchValue(a.toString())
            }
        })

        // Both swipe layouts reload through refreshPage. applyPageApplyMainContent decides which
        // one is visible, and applyPageSetVisibility decides whether swiping is enabled.
        var swipeLayout = view.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout)
        swipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple,
                android.R.color.holo_red_light)
        swipeLayout.setOnRefreshListener {
            refreshPage()
        }


        var swipeLayoutSingle = view.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout_single)
        swipeLayoutSingle.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple,
                android.R.color.holo_red_light)
        swipeLayoutSingle.setOnRefreshListener {
            refreshPage()
        }

        /*
            Handle parent node - to custom color the views, ect.
         */
        if (this.arguments!!.containsKey("parentNode")) {
            // The arguments must be non-null here. Before any page arrives, the element frame and
            // bottom bar get the parent node's background lightened by 90, or white when that node
            // has no color; applyPageApplyMainContent later replaces this with the page's own
            // color.
            var parentNode = this.arguments!!.getParentNode()
            this.the_view?.let {
                var color = parentNode?.colorWithName(Node.Colors.BackgroundColor)?.lighten(90) ?: AppColor.white()

                it.findViewById<FrameLayout>(R.id.background_for_elements_frame)?.setBackgroundColor(color.toInt())
                it.findViewById<LinearLayout>(R.id.bottom_items)?.setBackgroundColor(color.toInt())
            }
        }

        return this.the_view!!
    }

    /**
     * Reloads the current link with refresh set, which clears link.content and skips the cache. It
     * does nothing when no link is set.
     */
    fun refreshPage(sub_page_reset: Boolean = true) {
        var tmplink = this.link
        if (tmplink != null) {
            this.loadPage(tmplink, true)
        }
    }

    /**
     * Hides every item that does not match the search value.
     * Then hides the group headers that have no visible item below them.
     */
    private fun filterItemsBySearchValue(search_string: String) {
        // The first pass hides every item whose searchMatch fails. An empty string is passed when
        // the search is cleared.
        AlmaLog.d("The actual search ${search_string}")
        for (i in this.items) {
            i.hidden = !i.searchMatch(search_string)
        }

        // Walk backwards, so a header knows if any item below it is visible
        var ii = true
        // `ii` stays true until a visible non-group item is seen, so when a visible header is
        // reached it tells whether anything below that header is visible. Example with headers G1
        // and G2, where after the first pass [G1 shown, a hidden, b shown, G2 shown, c hidden]: in
        // reverse order c is skipped, G2 is hidden because ii is true, b sets ii to false, a is
        // skipped, and G1 stays shown. A header that failed its own match stays hidden, because
        // only visible items are checked.
        for (w in this.items.reversed()) {
            if (w.hidden == false) {

                // If a group, hide it when nothing below it is visible
                if (w is WidgetGroup) {
                    // After a header is handled, ii is reset so that the header above it starts
                    // counting again.
                    w.hidden = ii
                    ii = true;
                } else {
                    ii = false;
                }
            }
        }

        // Redraws the recycler list so the new hidden flags show; nothing is redrawn while
        // getView() is still null.
        this.view?.findViewById<RecyclerView>(R.id.my_recycler_view)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Restores the link, page and parent node from the arguments when needed,
     * then applies the page or loads it from the link.
     */
    override fun onStart() {
        // Restoring runs only while link, option_page and parentNode are all unset, which is the
        // case on the first start. Later starts reuse the fields that are already set.
        super.onStart()

        if (this.link == null && this.option_page == null && this.parentNode == null) {
            // When the arguments carry no link, the fragment falls back to "intern-action:back",
            // which loadPage hands to PageFragmentLoadPage.
            var tmplink: Link? = this.arguments!!.getLink()
            if (this.link != null) {
                tmplink = this.link
            } else if (tmplink !is Link) {
                tmplink = Link.applyString("intern-action:back")
            }
            this.link = tmplink

            // A page passed in the arguments is preferred over the link's content.
            this.option_page = this.arguments!!.getPage()

            /* if the link already contains a page, handle the page here */
            val tmp: JSONObject? = this.link?.content
            // When the link's content carries "page" or "widget_holder.page", the page is built
            // from it. loadPage without refresh then finds link.content set and passes it to
            // loadPageHandleSuccess without a network request.
            if (this.option_page == null && tmp != null) {
                if (tmp.has("page")) {
                    this.option_page = Page(tmp.getJSONObject("page"), null)
                    this.link?.let { this.loadPage(it, false) }
                } else if (tmp.has("widget_holder")) {
                    this.option_page = Page(tmp.getJSONObject("widget_holder").getJSONObject("page"), null)
                    this.link?.let { this.loadPage(it, false) }
                }
            }

            // The parent node is read from the arguments again after the page is built, so the
            // Pages created above get a null parent.
            this.parentNode = this.arguments!!.getParentNode()
        }

        var opt_page = this.option_page
        var opt_link = this.link

        // Source order: a page that is already present is applied (followed by an explicit
        // onResume to drain actions and set the header), a search link goes to handleSearch, and
        // any other link is loaded without refresh.
        if (opt_page != null) {
            AlmaLog.d("onStart: from page")
            this.applyPage(opt_page)
            onResume()
        } else if(opt_link != null && opt_link.equalsType(Link.Types.InternSearchLink)) {
             this.handleSearch(opt_link)
        } else if (opt_link != null) {
            AlmaLog.d("onStart: from link")
            loadPage(opt_link, false)
        } else {
            AlmaLog.e("No option_page or link available for this page fragment");
        }
    }

    /**
     * Hides the loader and passes the fragment and link to PageFragmentHandleSearch.
     */
    fun handleSearch(link: Link) {
        this.showLoader(false)
        onActivityAvailable(PageFragmentHandleSearch(this@PageFragment,  link))
    }

    /**
     * Rebuilds the tab strip from the given tabs: each tab is added through PageTabAction, the
     * strip is shown only when tabs exist, the stored index is reselected and the strip is
     * colored.
     */
    fun drawInPageTabs(tabs: List<PageTab>, page: Page) {
        // Setup in page tabs
        this.the_view?.let { v ->
            if (this.tablistener == null) {
                this.tablistener = object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        // Reselecting the current tab opens it again, which reloads its content.
                        selectedInPageTabTab = tab?.position ?: 0
                        openInPageTab(selectedInPageTabTab)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        System.out.println("Tab unselected")
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        selectedInPageTabTab = tab?.position ?: 0
                        openInPageTab(selectedInPageTabTab)
                    }
                }
            } else {
                // The old listener comes off before the rebuild; otherwise the select() below
                // would fire openInPageTab in addition to the call made by applyPage.
                v.findViewById<TabLayout>(R.id.tabs).removeOnTabSelectedListener(tablistener!!)
            }

            v.findViewById<TabLayout>(R.id.tabs).removeAllTabs()

            for (t in tabs) {
                onActivityAvailable(PageTabAction(t))
            }

            if (tabs.isNotEmpty()) {
                v.findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
                v.findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true)
            } else {
                v.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
            }

            // getTabAt gives null for an index out of range, so in that case no tab is selected.
            v.findViewById<TabLayout>(R.id.tabs).getTabAt(this.selectedInPageTabTab)?.select()
            v.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(tablistener!!)


            // Classi mode: a "branded" header gives a brand-colored strip with white text and
            // indicator, anything else a white strip with black. Other apps get a white strip with
            // the page's text and contrast colors.
            if(AppController.is_classi) {
                var colortab = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    AppColor.white()
                }
                var colortext = if (page.header_background == "branded") {
                    AppColor.white()
                } else {
                    AppColor.black()
                }

                v.findViewById<TabLayout>(R.id.tabs).setAppColor(colortab)
                v.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(colortext.toInt())
                v.findViewById<TabLayout>(R.id.tabs).setTabTextColors(colortext.toInt(), colortext.toInt())
            } else {
                val textcolor = AppColor.textColor(page).toInt()
                v.findViewById<TabLayout>(R.id.tabs).setBackgroundColor(AppColor.white().toInt())
                v.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(AppColor.contrastColor(page).toInt())
                v.findViewById<TabLayout>(R.id.tabs).setTabTextColors(textcolor, textcolor)
            }
        }
    }

    /**
     * The tab cache is cleared first. An index outside page_tabs is logged and ignored; for
     * example, with 3 tabs an index of 3 or -1 returns at once.
     */
    fun openInPageTab(tabid: Int) {
        this.tab_cache = emptyMap()

        /* Invalid tabs? return/continue*/
        if (tabid < 0 || tabid >= page_tabs.size) {
            AlmaLog.d("TAB ERRROR trying to open tab with id: " + tabid)
            return
        }

        this.showLoader(true)

        // A cached page is reused as the sub page. Otherwise the tab's link is fetched and the
        // result is shown as the sub page and cached under its index.
        this.onActivityAvailable(PageFragmentOpenInPageTab)

        // Is the page in cache already?
        if (tab_cache.containsKey(tabid)) {
            val result_page = tab_cache[tabid]!!
            // is_sub_page makes setHeader leave the menu alone for tab content.
            result_page.is_sub_page = true

            this.showLoader(false)

            if (result_page.groups.isEmpty()) {
                AlmaLog.e("List of group widgets is empty")
            }

            this.sub_page = result_page
            this.applyPartialPage(result_page)
        } else {
            var link = page_tabs[tabid]

            if (AppController.is_test_app) {
                AlmaLog.d("InpageTab Open: " + link)
            }


            RestClient.getDefaultConnection().get(link, FormData(), object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    // The response must contain "page"; otherwise getJSONObject throws a
                    // JSONException before anything is shown.
                    val result_page = Page(response.getJSONObject("page"), parentNode)
                    result_page.is_sub_page = true

                    showLoader(false)

                    if (result_page.groups.isEmpty()) {
                        AlmaLog.e("List of group widgets is empty")
                    }

                    sub_page = result_page
                    applyPartialPage(result_page)

                    // Cache this request
                    tab_cache += Pair(tabid, result_page)
                }

                // Hides the loader, shows the error through PageFragmentOpenInPageTabFail and
                // reports it as a client error.
                override fun fail(error: Exception) {
                    showLoader(false)
                    onActivityAvailable(PageFragmentOpenInPageTabFail(error))
                    AlmaLog.d("ERRROR")
                    AlmaLog.client_error(error)
                }
            })
        }
    }


    /** Shows or hides the loader. */
    var last_loader_state = false
    /**
     * The requested state is stored before the UI call, so last_loader_state holds it even when no
     * activity is available. Exceptions from the loader callback are only logged.
     */
    fun showLoader(visible:Boolean) {
        this.last_loader_state = visible
        try {
            onActivityAvailable(PageLoaderAction(this@PageFragment, visible))
        } catch (e: Exception) {
            AlmaLog.d("Loader fail")
        }
    }

    /**
     * Load a page
     */
    fun loadPage(link: Link, refresh: Boolean) {
        // Clears the tab cache. A refresh also drops link.content, so an earlier response stored
        // in the link is not reused.
        this.tab_cache = emptyMap()

        if (refresh) {
            link.content = null
        }

        when {
            // "back" intern links are handled by PageFragmentLoadPage; "navigation" intern links
            // load nothing.
            link.equalsType(Link.Types.InternActionLink) && link.url == "back" -> {
                onActivityAvailable(PageFragmentLoadPage)
            }
            link.equalsType(Link.Types.InternActionLink) && link.url == "navigation" -> {
                // Nothing to load for a navigation link
            }
            else -> {
                /* This may be a new stack */
                if(link.transition == "bottom") {
                    // A "bottom" transition marks the fragment as the start of a new stack.
                    this.is_new_stack = true
                }

                showLoader(true)

                // The form carries refresh as "true" or "false" followed by every link parameter.
                // A link parameter named "refresh" overrides the flag because putAll runs second.
                val form = FormData()
                form.put("refresh", if(refresh) "true" else "false")
                form.putAll(link.parameters)

                val cacheObject = CacheObject.get(link)
                // The cache is used only when the link has no content, the cache entry is valid
                // for the link and this is not a refresh. Example: with refresh=true, content has
                // just been cleared, the cache is skipped and, since content is null,
                // loadPageDoRequest runs.
                if(cacheObject != null && link.content == null && cacheObject.cacheIsValid(link) && !refresh) {
                    val tmp = cacheObject.getJson()

                    // Show the cached page right away
                    loadPageHandleSuccess(tmp)

                    // Start an extra call to update the contents of the cacheObject
                    Thread(Runnable {
                        // A background thread requests the page again and passes the cached
                        // response's "hash" value as ignoreHash to PageFragmentLoadPageDoRequest.
                        loadPageDoRequest(link, form, tmp.getStringWithDefault("hash", ""))
                    }).start()

                } else {
                    val tmp = link.content
                    // Content carried by the link is shown without a request unless this is a
                    // refresh.
                    if (tmp != null && !refresh) {
                        loadPageHandleSuccess(tmp)
                    } else {
                        loadPageDoRequest(link, form)
                    }
                }
            }
        }
    }

    /**
     * The callback object receives the fragment, ignoreHash, link and parameters, so it can handle
     * the response or retry the same request.
     */
    fun loadPageDoRequest(link: Link, parameters: FormData, ignoreHash: String = "") {
        if (AppController.is_test_app) {
            AlmaLog.d("loadPageDoRequest: " + link)
        }
        RestClient.getDefaultConnection().get(link, parameters, PageFragmentLoadPageDoRequest(this@PageFragment, ignoreHash, link, parameters))
    }

    /**
     * A "widget_holder" wrapper is unwrapped first; when neither "widget_holder" nor "page" is
     * present, a JSONException reaches the caller. The built page and raw response are dropped
     * when no activity is available.
     */
    fun loadPageHandleSuccess(response: JSONObject) {
        this.snackbar?.let { it.dismiss() }
        var page = if (response.has("widget_holder")) {
            Page(response.getJSONObject("widget_holder").getJSONObject("page"), this.parentNode)
        } else {
            Page(response.getJSONObject("page"), this.parentNode)
        }
        onActivityAvailable(PageFragmentLoadPageHandleSuccess(this@PageFragment, page, response))
    }

    fun setHeader(page: Page, activity: Activity) {

        // The arguments must be non-null. The menu is updated only for a main page shown in
        // MainActivity that is not opened as a popup and has a MenuController.
        var is_popup = this.arguments!!.getBoolean("is_popup", false)

        var menuUpdate : MenuControllerData? = this.menuController?.current

        if (activity is MainActivity && page.is_sub_page == false && is_popup == false && menuUpdate != null) {


            // When the first widget of the first group is a ClassiCalendarWidget, the header
            // shadow is turned off.
            var is_classi_cal_overlay = page.groups.firstOrNull()?.widgets?.firstOrNull() is ClassiCalendarWidget

            if(is_classi_cal_overlay) {
                menuUpdate = menuUpdate.copy(allow_shadow = false)
            }

            // Every step copies the data class, so later copies override earlier ones.
            // hide_back_button overrides the back icon picked from the stack, and a leftTopButton
            // overrides both.
            menuUpdate = menuUpdate.copy(progress=page.progress)

            // With fragments on the stack the back action pops them. In classi mode a root page
            // shows the drawer icon "md_menu"; other apps show no back button at the root.
            if (activity.bigFragmentManager.hasItemsOnStack()) {
                menuUpdate = menuUpdate.copy(backIcon = "", backCallback = PageHeaderBackAction(activity))
            } else {
                if(AppController.is_classi) {
                    menuUpdate = menuUpdate.copy(backIcon = "md_menu", backCallback = PageHeaderDrawerAction(activity))
                } else {
                    menuUpdate = menuUpdate.copy(backIcon = "", backCallback = null)
                }
            }

            // An empty title falls back to the app name.
            if (page.title.length > 0) {
                menuUpdate = menuUpdate.copy(title = page.title)
            } else {
                menuUpdate = menuUpdate.copy(title = getString(R.string.app_name))
            }

            // Set style
            menuUpdate = menuUpdate.copy(style = page.header_style)
            menuUpdate = menuUpdate.copy(pageMode = page.pageType)

            if (page.hide_back_button) {
                menuUpdate = menuUpdate.copy(backIcon = "", backCallback = null)
            }


            // Classi mode colors the text white on "branded" headers and black otherwise. Other
            // apps take the top bar text color from the page.
            if (AppController.is_classi) {
                var colorAfter = page.colorWithName(Node.Colors.BackgroundColor)
                var colorFactor = if (page.header_background == "branded") { page.colorWithName(Node.Colors.BrandBackgroundColor); } else { AppColor.white(); }
                var colorText = if (page.header_background == "branded") { AppColor.white(); } else { AppColor.black(); }
                menuUpdate = menuUpdate.copy(backgroundColor = colorAfter, baseColor = colorFactor, contrastColor = page.colorWithName(Node.Colors.ContrastColor), textColor = colorText)
            } else {
                var colorAfter = page.colorWithName(Node.Colors.BackgroundColor)
                var colorFactor = if (page.header_background == "branded") { page.colorWithName(Node.Colors.BrandBackgroundColor); } else { page.colorWithName(Node.Colors.TopBarColor); }
                var colorText = page.colorWithName(Node.Colors.TopBarTextColor);
                menuUpdate = menuUpdate.copy(backgroundColor = colorAfter, baseColor = colorFactor, contrastColor = page.colorWithName(Node.Colors.ContrastColor), textColor = colorText)
            }

            val search_link = page.searchLink
            // A defined search link adds a search button that navigates to it; otherwise the
            // button is removed.
            if (search_link.isDefined()) {
                menuUpdate = menuUpdate.copy(searchButtonClick = AlmanCallback<View> {
                    widgetRequestsNavigationToLinkWithoutWidget(search_link)
                })
            } else {
                menuUpdate = menuUpdate.copy(searchButtonClick = null)
            }

            // Links opened from the menu take the same route as widget-less navigation.
            menuUpdate = menuUpdate.copy(linkHandler = AlmanCallback<Link> {
                widgetRequestsNavigationToLinkWithoutWidget(it)
            })

            // A rightTopButton with a missing or empty icon gives no menu items. A non-empty
            // rightTopButtonList then replaces whatever was chosen here.
            val rtb = page.rightTopButton
            if (rtb != null) {
                val icon = rtb.optString("icon")
                if (icon.isNullOrEmpty()) {
                    menuUpdate = menuUpdate.copy(menuItems = listOf())
                } else {
                    val link = rtb.optLink("link")
                    menuUpdate = menuUpdate.copy(menuItems = listOf(MenuIcon(icon, "", link)))
                }
            } else {
                menuUpdate = menuUpdate.copy(menuItems = listOf())
            }

            if (page.rightTopButtonList.isNotEmpty()) {
                menuUpdate = menuUpdate.copy(menuItems = page.rightTopButtonList)
            }

            if (page.leftTopButton != null) {
                // The left button's icon defaults to "md-arrow-back". Its link is read from the
                // page when the button is clicked, not when the header is built.
                menuUpdate = menuUpdate.copy(backIcon = page.leftTopButton!!.optString("icon", "md-arrow-back"), backCallback = AlmanCallback<View> {
                    val leftTopButton = page.leftTopButton.optLink("link")
                    widgetRequestsNavigationToLinkWithoutWidget(leftTopButton)
                })
            }

            /*
                Float button
             */
            this.the_view?.let {

                // Show the float button when the page has one, hide it otherwise
                val button = page.floatButton.firstOrNull()
                // Only the first float button entry is used. It is tinted with the final contrast
                // color, carries a 40-sized white icon and navigates to its link.
                if (button != null) {
                    it.findViewById<FloatingActionButton>(R.id.bottom_float_button_home).show()

                    val icon = IconFactory.createDrawable(activity, button.icon, 40, Color.WHITE)
                    it.findViewById<FloatingActionButton>(R.id.bottom_float_button_home).backgroundTintList = ColorStateList.valueOf(menuUpdate.contrastColor.toInt())
                    it.findViewById<FloatingActionButton>(R.id.bottom_float_button_home).rippleColor = menuUpdate.contrastColor.toInt()
                    it.findViewById<FloatingActionButton>(R.id.bottom_float_button_home).setImageDrawable(icon)
                    it.findViewById<FloatingActionButton>(R.id.bottom_float_button_home).onClick {

                        val buttonLink = button.link
                        widgetRequestsNavigationToLinkWithoutWidget(buttonLink)
                    }

                } else {
                    it.findViewById<FloatingActionButton>(R.id.bottom_float_button_home).hide()
                }

            }

            // Pushes the combined header data to the menu.
            this.menuController?.update(menuUpdate)

            // When this fragment's own link is a search link, every header update runs
            // handleSearch again.
            this.link?.let {
                if(it.equalsType(Link.Types.InternSearchLink)) {
                    this.handleSearch(it)
                }
            }
        }

        // Runs outside the condition above, so sub pages and popups also set the background.
        setBackground(page)
    }

    fun setBackground(page: Page) {
        this.the_view?.let {
            val background = it.findViewById<ImageHolder>(R.id.backgroundView)

            if (page.background == "lustrum") {
                background.setImageResource(R.drawable.lustrumbackground)
                background.visibility = View.VISIBLE
            } else if(page.background == "background") {
                background.setImageResource(R.drawable.background)
                background.visibility = View.VISIBLE
            } else if("(https?://.*)".toRegex().matches(page.background)) {
                background.setImage(page.background)
                background.visibility = View.VISIBLE
                it.setBackgroundColor(Color.TRANSPARENT)
            } else {
                background.visibility = View.VISIBLE
                background.setBackgroundColor(page.colorWithName(Node.Colors.BackgroundColor).toInt())
            }


            // The "darken" effect turns the image gray through a zero-saturation ColorMatrix and
            // shows the darken layer; any other effect hides the layer.
            if (background.visibility == View.VISIBLE) {
                if (page.background_effect == "darken") {
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)

                    val filter = ColorMatrixColorFilter(matrix)
                    it.findViewById<ImageHolder>(R.id.backgroundView).setColorFilter(filter)
                    it.findViewById<View>(R.id.darken_layer).visibility = View.VISIBLE
                } else {
                    it.findViewById<View>(R.id.darken_layer).visibility = View.GONE
                }
            } else {
                it.findViewById<View>(R.id.darken_layer).visibility = View.GONE
            }
        }
    }

    /**
     * True only while the fragment is added, not detached and not being removed. Both apply
     * methods check this so that late network callbacks don't touch a fragment that is going away.
     */
    fun isFragmentUIActive() : Boolean {
        return this.isAdded && !this.isDetached && !this.isRemoving
    }

    /**
     * Apply a full page
     */
    fun applyPage(page_object: Page) {
        // Order matters. Visibility also hides the loader; the popup opens only once; actions are
        // queued and drained; and the load-more group is appended before the widgets are
        // flattened, so it ends up in items.
        page_object.printStack()

        if(this.isFragmentUIActive()) {
            this.applyPageSetVisibility(page_object)
            this.applyBadgeUpdate(page_object)
            this.applyPageHandlePopup(page_object)
            this.applyPageHandleActions(page_object)
            this.applyPageLoadMoreButton(page_object)

            // With in-page tabs, the main page's own groups are not shown: the strip is drawn, the
            // tab links are stored and the selected tab's page is loaded as the sub page.
            if (page_object.page_tabs.isNotEmpty()) {
                this.drawInPageTabs(page_object.page_tabs, page_object)
                this.page_tabs = page_object.page_tabs.map { it.link }
                this.openInPageTab(this.selectedInPageTabTab)
            } else {
                this.applyPagePrepareWidgets(page_object)
                this.applyPageApplyMainContent(page_object)
                this.applyPageHandleBottom(page_object)
                this.onActivityAvailable(ApplyPageTabsHider)
            }


            // By the time the callback runs the fragment may be inactive, so the check is repeated
            // before the header is set.
            this.onActivityAvailable { a, _ ->
                if (this.isFragmentUIActive()) {
                    this.setHeader(page_object, a)
                }
            }

            // Do we have to afterworks?
            this.handleOpenPage()

            AlmaLog.d("Page has been applied ${this.link?.url ?: "-"}  ${this.id}")
        } else {
            AlmaLog.d("Full page apply but frame is not active anymore")
        }
    }

    /**
     * Applies a page that has already partitioned into groups and widgets
     */
    fun applyPartialPage(page_object: Page) {
        // Used for tab pages and updates to the sub page. It skips badges, the popup, tabs, the
        // header and the open-page step, and it sets visibility last so that the loader hides
        // after the content is in place.
        page_object.printStack()

        if(this.isFragmentUIActive()) {
            this.applyPageLoadMoreButton(page_object)
            this.applyPageHandleActions(page_object)
            this.applyPagePrepareWidgets(page_object)
            this.applyPageApplyMainContent(page_object)
            this.applyPageHandleBottom(page_object)
            this.applyPageSetVisibility(page_object)
            AlmaLog.d("Page Tab has been applied ${this.link?.url ?: "-"}")
        } else {
            AlmaLog.d("Page Tab has been NOT been applied because frame is not active anymore")
        }
    }

    /**
     * Passes the page to BadgeUpdateCallback when an activity is available.
     */
    private fun applyBadgeUpdate(page_object: Page) {
        this.onActivityAvailable(BadgeUpdateCallback(page_object))
    }

    /**
     * The AuthenticationResult's open_page is cleared before use so it opens only once. The
     * navigation is posted with a 1000 ms delay on the calling thread's Looper.
     */
    private fun handleOpenPage() {
        val ap = this.parentNode

        if (ap is AuthenticationResult) {
            val open_page = ap.open_page
            ap.open_page = null

            if (open_page != null) {
                val h = Handler()
                h.postDelayed({
                    widgetRequestsNavigationToLinkWithoutWidget(open_page)
                }, 1000)
            }
        }
    }

    /**
     * The page_actions_handled flag makes each Page object broadcast its actions once, but the
     * queue is drained on every apply.
     */
    private fun applyPageHandleActions(page_object: Page) {
        if (page_object.page_actions_handled == false) {
            page_object.page_actions_handled = true
            for (a in page_object.page_actions) {
                AlmaLog.d("Page actions ${a}")
                this.broadcastPageAction(a)
            }
        }

        this.handleQueue()

    }

    /**
     * The CURRENT_PAGE pattern queues the link on this fragment's sub page, or its main page when
     * there is none, and drains the queue at once. Any other pattern queues the link on every page
     * of every registered fragment whose url contains the pattern as text or matches it as a
     * regex. Example: the pattern "news/\d+" queues on the url "app/news/12" through the regex.
     * Those queues wait for each fragment's next handleQueue.
     */
    fun broadcastPageAction(action: PageAction) {
        var opfragments = PageFragmentMemory.availablePageFragments

        if(action.pattern == PageAction.CURRENT_PAGE) {
            var page = sub_page ?: option_page

            if (page != null) {
                page.run_queue.add(action.link)
                this.handleQueue()
            }
        } else {

            for (pagefragment in opfragments) {
                AlmaLog.d("fragment ${pagefragment.option_page?.url} ${action.pattern}")

                try {
                    // An invalid regex throws here, before the page loop, so that fragment is
                    // logged and skipped, including the plain-text check.
                    var action_pattern = action.pattern.toRegex()

                    // First check local page and subpage, than the tabs
                    for (page in pagefragment.findPages()) {

                        if (page.url.contains(action.pattern) || action_pattern.containsMatchIn(page.url)) {
                            page.run_queue.add(action.link)
                        }
                    }
                } catch(e: Exception) {
                    AlmaLog.d(action.toString())
                    AlmaLog.e(e)
                }
            }
        }
    }
    /**
     * Clears the bottom bar, then gives every widget of every bottom group this fragment as
     * delegate and adds it through BottomWidgetAction.
     */
    private fun applyPageHandleBottom(page_object: Page) {
        this.the_view?.let {
            val ll = it.findViewById<LinearLayout>(R.id.bottom_items)
            ll.removeAllViews()

            for (bottom_widget in page_object.bottom_widgets.flatMap { it.widgets }) {
                bottom_widget.delegate = this
                this.onActivityAvailable(BottomWidgetAction(bottom_widget, this@PageFragment, ll))
            }
        }
    }

    fun applyPageApplyMainContent(page_object: Page) {
        this.the_view?.let {
            // The page's background color lightened by 90 replaces the parent-node color set in
            // onCreateView.
            var color = page_object.colorWithName(Node.Colors.BackgroundColor).lighten(90)
            it.findViewById<FrameLayout>(R.id.background_for_elements_frame)?.setBackgroundColor(color.toInt())
            it.findViewById<LinearLayout>(R.id.bottom_items)?.setBackgroundColor(color.toInt())

            // Widgets of these exact classes need the single-list layout; subclasses do not match
            // because the check compares javaClass.
            var cs : List<Class<*>> = listOf(
                    LustrumWidget::class.java,
                    ClassiInputTextBigWidget::class.java,
                    ClassiInputTextOverridableWidget::class.java,
                    ClassiCalendarWidget::class.java,
                    CountdownWidget::class.java,
                    DatingWidget::class.java,
                    MapsWidget::class.java,
                    SoundcloudWidget::class.java,
                    MunicipalityLocationWidget::class.java
            )

            var contians_fullscreen_widget = this@PageFragment.items.any { w -> cs.any { w.javaClass == it }  }

            // The single list is used when a fill_page page has items, when any of the listed
            // widgets is present, or when it is forced; otherwise the recycler list is used. The
            // check reads items, so applyPagePrepareWidgets must run first.
            if ((page_object.fill_page && this@PageFragment.items.isNotEmpty()) || contians_fullscreen_widget || this@PageFragment.force_usage_list_sigle) {
                // Hide recycler view
                it.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout).visibility = View.GONE
                it.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout_single).visibility = View.VISIBLE
                it.findViewById<LightPageFragment>(R.id.list_single).removeAllViews()
                it.findViewById<LightPageFragment>(R.id.list_single).attachPageFragment(this@PageFragment)

                this.onActivityAvailable(MainContentApplier(this@PageFragment, it))
            } else {
                it.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout).visibility = View.VISIBLE
                it.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout_single).visibility = View.GONE
                it.findViewById<LightPageFragment>(R.id.list_single).removeAllViews()

                // Recycler view
                var mRecyclerView = it.findViewById<RecyclerView>(R.id.my_recycler_view)
                this.onActivityAvailable(RecyclerContentApplier(this@PageFragment, mRecyclerView, page_object))
            }
        }
    }

    /**
     * Passes the refresh to PageFragmentNotifyUpdate when an activity is available.
     */
    fun notifyUpdate() {
        this.onActivityAvailable(PageFragmentNotifyUpdate)
    }


    /**
     * Every widget of every group gets this fragment as delegate and its group name as
     * scroll_name, even when the group is hidden. Only visible groups with tabGroup -1 or the
     * selected tab group are listed. Example: with selectedTabGroup 0, a group with tabGroup 1 is
     * left out.
     */
    fun applyPagePrepareWidgets(page_object: Page) {
        var widget_list = mutableListOf<Widget>()

        for (group in page_object.groups) {
            var groupName = group.name

            for (it in group.widgets) {
                it.delegate = this
                it.scroll_name = groupName
            }
            if(group.group_hidden == false && (group.tabGroup == -1 || group.tabGroup == this.selectedTabGroup)) {
                group.delegate = this
                // A header type of "none" lists only the group's widgets, without the header row.
                if (group.headerType != "none") {
                    widget_list.add(group)
                }
                widget_list.addAll(group.widgets.toList())
            }
        }

        // Only replace the items when the widget lists differ
        if(!listsEqual(this.items, widget_list)) {
           // Items are replaced only when the contentHash sequence differs, so an identical reload
           // keeps the existing widget instances.
           this.items = widget_list
        }
    }

    /**
     * Lists count as equal only with the same size and the same contentHash at each position; a
     * change of order makes them differ.
     */
    private fun listsEqual(left: List<Widget>, right: List<Widget>): Boolean {
        if (left.size == right.size) {
            return left.zip(right).all { it.first.contentHash == it.second.contentHash }
        }
        return false
    }

    /**
     * The flag is set whether or not a popup link is defined, so a popup that arrives in a later
     * refresh of the same fragment is not opened.
     */
    private fun applyPageHandlePopup(page_object: Page) {
        if (!this.popup_has_been_handled) {
            if (page_object.popup.isDefined()) {
                Log.i("Brileto", "Staring popup: " + page_object.popup)

                widgetRequestsNavigationToLinkWithoutWidget(page_object.popup)
            }


            this.popup_has_been_handled = true
        }
    }

    /**
     * Swipe-to-refresh follows page.refreshable but is turned off when the page contains a
     * ClassiCalendarWidget. The loader is hidden, and the in-page search bar is shown only for
     * "searchpage" pages.
     */
    private fun applyPageSetVisibility(page_object: Page) {
        this.the_view?.let {

            val blacklist: List<Class<*>> = listOf(
                    ClassiCalendarWidget::class.java
            )

            val e = page_object.groups.map { it.widgets }.flatten()
            val ignore_swipe = e.any { blacklist.contains(it.javaClass) }


            val should_refresh = if(ignore_swipe) false else page_object.refreshable

            it.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = should_refresh
            it.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipe_layout_single).isEnabled = should_refresh

            this.showLoader(false)

            if (page_object.pageType == "searchpage") {
                it.findViewById<RelativeLayout>(R.id.search_on_page)?.visibility = View.VISIBLE
                it.findViewById<EditText>(R.id.search_on_page_text)?.clearFocus()
            } else {
                it.findViewById<RelativeLayout>(R.id.search_on_page)?.visibility = View.GONE
            }
        }
    }

    /**
     * Passes the error to PageErrorDialogAction; nothing is shown when no activity is available.
     */
    fun showErrorDialog(error: Throwable) {
        this.onActivityAvailable(PageErrorDialogAction(error))
    }

    override fun showErrorDialogFromString(error: String) {
        this.onActivityAvailable(PageErrorMessageDialogAction(error))
    }

    /**
     * Time of the last accepted debounced link, shared by both navigation entry points.
     */
    var last_click = 0L
    var last_click_timeout = 400L
    /**
     * Only submit, intern and inline-submit links are limited. Such a link fired within 400 ms of
     * the last accepted one is dropped. Example: accepted at 1000 ms, dropped at 1300 ms (300 ≤
     * 400), accepted at 1450 ms. Other link types always pass and do not move last_click.
     */
    fun debounceClick(link: Link) : Boolean {
        // Only these link types are debounced
        val debouncableLinks = listOf(
            Link.Types.InternSubmitLink,
            Link.Types.InternLink,
            Link.Types.InternInlineSubmit
        )

        if(debouncableLinks.contains(link.type)) {
            if(System.currentTimeMillis() - this.last_click > this.last_click_timeout) {
                last_click = System.currentTimeMillis()
                System.out.println("fire")
                return true;
            } else {
                System.out.println("debounce")
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the link unchanged unless setLinkInterceptor has replaced it.
     */
    private var linkInterceptor : AlmanCallbackWithReturn<Link,Link> = AlmanCallbackWithReturn { it }
    /**
     * With no calling widget, the first widget of the sub page's first group, or else of the main
     * page's, is handed to ActionHandler in its place; when both are missing, null is passed.
     */
    fun widgetRequestsNavigationToLinkWithoutWidget(link: Link) {
        if(this.debounceClick(link)) {
            this.onActivityAvailable { a, _ ->
                if (link.shouldCloseKeyboard()) {
                    a.hideKeyboard()
                }

                var sub_widget = this.sub_page?.groups?.firstOrNull()?.widgets?.firstOrNull()
                var widget = this.option_page?.groups?.firstOrNull()?.widgets?.firstOrNull()

                if (sub_widget != null) {
                    ActionHandler.widgetRequestsNavigationToLink(
                        sub_widget,
                        link,
                        this@PageFragment,
                        a
                    )
                } else if (widget != null) {
                    ActionHandler.widgetRequestsNavigationToLink(
                        widget,
                        link,
                        this@PageFragment,
                        a
                    )
                } else {
                    ActionHandler.widgetRequestsNavigationToLink(
                        null,
                        link,
                        this@PageFragment,
                        a
                    )
                }
            }
        }
    }

    override fun widgetRequestsNavigationToLink(widget: Widget, link: Link) {
        if(this.debounceClick(link)) {
            // The interceptor runs even when no activity is available; the keyboard check uses the
            // original link, not the intercepted one.
            val new_link = this.linkInterceptor.onAction(link)
            this.onActivityAvailable { a, _ ->
                if(link.shouldCloseKeyboard()) {
                    a.hideKeyboard()
                }
                ActionHandler.widgetRequestsNavigationToLink(
                    widget,
                    new_link,
                    this@PageFragment,
                    a
                )
            }
        }

    }

    /**
     * Lets the widgets handle an activity result.
     * Returns true when one of them handled it.
     */
    fun checkActivityResultOfWidgets(requestCode: Int, resultCode: Int, data: Intent?) : Boolean {
        // The first item to report the result as handled stops the search. Group headers are asked
        // too, since they are part of items.
        for (widget in this.items) {
            if (widget.onActivityResult(requestCode, resultCode, data)) {
                return true
            }
        }
        return false
    }

    /**
     * Shows the text through PageToastAction when an activity is available.
     */
    fun toastText(text : String) {
        this.onActivityAvailable(PageToastAction(text))
    }

    /**
     * The scanning result will be used by a scan links or scan widget in the list
     * If the scaning is not handled by a widget, it will be handled (reopen the link) here.
     */
    var lastScanLink : Link? = null
    /**
     * parseActivityResult gives null for results that do not come from the scanner, and then false
     * is returned. Any scanner result returns true: a cancel or empty content shows a toast, and a
     * scanned value is stored as "q" in lastScanLink's own parameters before that link is opened.
     */
    fun checkScanUrlOutsideOfWidget(requestCode: Int, resultCode: Int, data: Intent?) : Boolean {
        var scanningResult : IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (scanningResult != null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                //handle cancel
                toastText(getString(R.string.app_barcode_scan_canceled))
            } else if (scanningResult.contents == null) {
                toastText(getString(R.string.app_barcode_scan_error));
            } else {
                // we have a result
                var scanContent = scanningResult.contents

                var l = this.lastScanLink
                if(l != null) {
                    var pars = l.parameters
                    pars.put("q", scanContent)
                    widgetRequestsNavigationToLinkWithoutWidget(l)
                } else {
                    // Without a pending scan link, the scanned content is only shown in a toast.
                    toastText(getString(R.string.app_barcode_scan_no_barcode) + scanContent);
                }
            }

            return true;
        }

        return false
    }

    /**
     * Messages go to every item and then to the main page's bottom widgets. One exception stops
     * the remaining deliveries and is logged with the message.
     */
    override fun broadcastMessage(message: WidgetMessage) {
        try {
            for (g in this.items) {
                g.onMessageCall(message)
            }

            val option_page = this.option_page
            if(option_page != null) {

                val bottom = option_page.bottom_widgets
                if(bottom != null) {
                    for (b in bottom) {
                        for (a in b.widgets) {
                            a.onMessageCall(message)
                        }
                    }
                }
            }
        } catch(e: Exception) {
            AlmaLog.d("Broadcast message: " + message)
            AlmaLog.e(e)
        }
    }


    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // For CAMERA_UPLOAD_ID the chooser opens with request code 200, whatever grantResults
        // hold.
        if (requestCode == CAMERA_UPLOAD_ID) {
            this.onActivityAvailable { a, _ ->
                var intent = getPickImageChooserCustomIntent(a, false)
                startActivityForResult(intent, 200)
            }
        } else if (mCropImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.startCropImageActivity(mCropImageUri!!)
        } else {
            this.onActivityAvailable(PageFragmentPermissionsDenied)
        }
    }



    private var mCropImageUri: Uri? = null
    /**
     * Opens a square crop fixed at 1:1; its result comes back with code 203 and goes to the upload
     * handler in onActivityResult.
     */
    fun startCropImageActivity(imageUri: Uri) {
        onActivityAvailable { activity, _ ->
            val intent = CropImage.activity(imageUri)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .getIntent(activity)
            startActivityForResult(intent, 203)
        }
    }

    /**
     * Routing order: picker result, then the callback manager, widgets, scanner, the crop result
     * (203), and finally a PROGRESS "upload" message with progress "100" to all widgets.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var callbackManager = CallbackManager.Factory.create();

        if (requestCode == REQUEST_CODE_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                var uriarr : MutableList<Image> = ImagePicker.getImages(data)

                AlmaLog.d("Image picker " + uriarr);

                // Only the first picked image is cropped; an empty pick makes first() throw
                // NoSuchElementException.
                var uri = Uri.fromFile(File(uriarr.first().path))
                AlmaLog.d("Image picker uri " + uri)
                startCropImageActivity(uri)
            } else {
                AlmaLog.e("Not RESULT OK " + resultCode + " " + data)
            }
            return
        }

        // First check is the facebook handles it.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            val returnError = data?.getExtras()?.getString("error")
            Log.d("Brileto", "Facebook Return error");
            Log.d("Brileto", returnError ?: "unknown");
        } else if (checkActivityResultOfWidgets(requestCode, resultCode, data)) {
            Log.d("Brileto", "This action is handled by a widget");
        } else if (checkScanUrlOutsideOfWidget(requestCode, resultCode, data)) {
            Log.d("Brileto", "This scan is NOT handled by a widget");
        } else if(requestCode == 203) {
            // Handle image upload request result
            this.onActivityResultHandleImageUploadAfterCrop(data, resultCode);
        } else {
            val msg = WidgetMessage(WidgetMessage.Type.PROGRESS, "upload")
            msg.parameters.put("progress", "100");
            broadcastMessage(msg)
        }
    }

    /**
     * On success the default arguments are joined to the upload URL with "&" when it already has
     * "?", otherwise with "?". Example: "upload?id=1" becomes "upload?id=1&" plus the query
     * string. A crop error is only logged.
     */
    private fun onActivityResultHandleImageUploadAfterCrop(data:Intent?, resultCode: Int) {
        val result = CropImage.getActivityResult(data)

        if (resultCode == Activity.RESULT_OK) {
            val resultUri = result.getUri()
            val s = if (this@PageFragment.uploadUrlForImages.contains("?")) "&" else "?"
            var tmp = this@PageFragment.uploadUrlForImages + s + RestClient.queryStringFromHashmap(RestClient.defaultArguments())
            println(tmp)

            this@PageFragment.onActivityAvailable(PageFragmentImageUpload(this@PageFragment, tmp, resultUri))

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            val error : Exception = result.getError()
            AlmaLog.e(error)
        }
    }

    /**
     * Blank names are ignored. Otherwise a JSON object with only this replace_identifier is passed
     * to replaceWidgets, so matching groups are rebuilt from that object.
     */
    override fun clearWidgetsWithName(string: String) {
        if(string.isNotBlank()) {
            AlmaLog.d("clear group callback")
            var tmp = JSONObject()

            tmp.put("replace_identifier", string)

            this.replaceWidgets(listOf(tmp))
        }
    }


    /**
     * Replaces every group of the sub page (or else the main page) whose identifier
     * matches the "replace_identifier" of one of the given objects.
     */
    fun replaceWidgets(replace: List<JSONObject>) {
        // Works on the sub page when one is open, else the main page. Every group whose identifier
        // equals an object's replace_identifier is replaced in place by one new WidgetGroup per
        // matching object, keeping the parent; bottom groups are handled the same way. Example:
        // groups [A("x"), B("y")] with two objects for "x" become [X1, X2, B]. An object without
        // replace_identifier makes getString throw a JSONException.
        val update_page = sub_page ?: option_page

        if(update_page != null) {
            var changed1 = false
            var changed2 = false

            var new_structure = update_page.groups.map {
                val changes = replace.filter { a -> a.getString("replace_identifier") == it.identifier }

                if (changes.isNotEmpty()) {
                    changed1 = true
                    changes.map { a -> WidgetGroup(a, it.parent)  }
                } else {
                    listOf(it)
                }
            };

            if(changed1) {
                update_page.groups = new_structure.flatten()
            }

            var new_bottom = update_page.bottom_widgets.map {
                val changes = replace.filter { a -> a.getString("replace_identifier") == it.identifier }

                if (changes.isNotEmpty()) {
                    changed2 = true
                    changes.map { a ->
                        val tmp = WidgetGroup(a, it.parent)
                        tmp
                    }
                } else {
                    listOf(it)
                }
            };

            AlmaLog.d("CHANGE " + changed1 + " " + changed2)

            if(changed2) {
                update_page.bottom_widgets = new_bottom.flatten()
            }

            // The sub page is redrawn partially; the main page goes through the full applyPage.
            if(sub_page != null) {
                sub_page = update_page
                applyPartialPage(update_page)
            } else {
                option_page = update_page

                applyPage(update_page)
            }
        }
    }

    /**
     * Will only touch the sub page, or the main page
     */
    fun appendWidgets(replace: List<JSONObject>) {
        // New groups get the page as parent and are added after the existing ones. LoadMoreWidgets
        // are stripped from the existing groups first, and applyPageLoadMoreButton adds the button
        // back at the end when the page still has a load_more_link.
        val update_page = sub_page ?: option_page

        if(update_page != null) {
            var new_structure: List<WidgetGroup> = replace.map {
                WidgetGroup(it, update_page)
            };

            update_page.groups = update_page.groups.map {
                // Remove the loadmore button
                it.widgets = it.widgets.filter { w -> w !is LoadMoreWidget }
                it
            } + new_structure

            if(sub_page != null) {
                applyPartialPage(update_page)
            } else {
                applyPage(option_page!!)
            }
        }
    }

    /**
     * Builds a headerless group (header_type "none") holding one "load_more_widget" that links to
     * the page's full load-more URL. Groups whose first widget is already a LoadMoreWidget are
     * removed first, so repeated applies leave a single button at the end.
     */
    fun applyPageLoadMoreButton(page: Page) {
        if(page.load_more_link.isDefined()) {
            var groupjson = JSONObject()
            groupjson.put("name", "")
            groupjson.put("header_type", "none")

            var link = JSONObject()
            link.put("url", page.load_more_link.full_url)

            var widget = JSONObject()
            widget.put("widget-type", "load_more_widget")
            widget.put("link", link)

            var widget_holder = JSONArray()
            widget_holder.put(widget)
            groupjson.put("widgets", widget_holder)

            page.groups = page.groups.filter { it.widgets.firstOrNull() !is LoadMoreWidget }
            var load_more_button = WidgetGroup(groupjson, null)

            page.groups += load_more_button
        }
    }
}
