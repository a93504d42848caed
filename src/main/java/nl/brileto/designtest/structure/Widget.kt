/*
 * Base class for widgets described by a JSON object, which builds an Android view from that JSON
 * and handles its clicks, links and messages. run first calls runInflate, which inflates the
 * subclass layout and may wrap it in a swipe layout (when the JSON has action_menu items) and then
 * in a vertical layout with a separator line. run then calls runBack, which stores the activity,
 * lets the subclass bind data through configureView, adds click handlers and fills the swipe
 * buttons. Links and broadcasts go through the delegate, and opening one swipe menu sends
 * SLIDEOPENS so other widgets close theirs in onMessageCall.
 */
package nl.brileto.designtest.structure

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup

import java.util.UUID

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiNavigationWidget
import nl.brileto.designtest.elements.CustomSwipeLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.IconFactory
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.childrenSequence
import org.jetbrains.anko.onLongClick
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply the layout through viewResourceIdentifier and bind data in configureView; the
 * rest of the view setup is done here.
 */
abstract class Widget(internal var json_object:JSONObject, parent: Node?) : Node(json_object,parent) {
    var activity:Activity? = null

    internal var hidden = false
    internal var delegate : WidgetDelegate? = null

    /**
     * Hash of the JSON serialized with an indent of 1, computed once at construction, so two
     * widgets built from equal JSON text get the same value.
     */
    open var contentHash : Int = this.json_object.toString(1).hashCode()

    val uuid : UUID = UUID.randomUUID()

    /**
     * Defaults to an empty string, which makes searchMatch accept every query.
     */
    open val searchString = this.json_object.getStringWithDefault("search_string", "")

    /**
     * Read once at construction; when the key is absent, the subclass's separator_default decides.
     */
    private val separator = json_object.optBoolean("separator",separator_default())
    var show_animation = false

    /**
     * Callback that does nothing until someone assigns it.
     */
    var request_redraw : () -> Unit = { }


    /**
     * Falls back to "unknown_widget" and is only used in log and error texts here.
     */
    internal var widgetType : String = this.json_object.getStringWithDefault("widget-type","unknown_widget")

    open fun separator_default() = false
    open fun isSelectable() : Boolean = false

    /**
     * One button of the swipe-reveal menu; its colors default to the widget's base color as
     * background and the inverse of that as text.
     */
    class SlideMenuItem(obj:JSONObject, widget : Widget) {
        val title = obj.getStringWithDefault("title","")
        val text_color = obj.optColor(key = "text_color", default = AppColor.baseColor(widget = widget).inverseColor())
        val background_color = obj.optColor(key = "background_color",default = AppColor.baseColor(widget = widget))
        val link = obj.optLink("link")
    }

    fun clearWidgetsWithName(name:String) {
        delegate?.clearWidgetsWithName(name)
    }

    override fun formData(): FormData = FormData()

    /**
     * Blank search strings, blank queries and the "*" search string match everything; otherwise
     * every word must match. Example: search string "Red Apple Pie" with query "apple  pie" splits
     * into "apple" and "pie", both found ignoring case, so the result is true, while "apple cake"
     * fails on "cake". A query with leading spaces yields an empty first word, and that empty word
     * always counts as found.
     */
    open fun searchMatch(str:String) : Boolean {
        if (searchString.isBlank()) {
            return true
        }
        if (str.isBlank()) { return true }

        if (searchString == "*") {
            return true
        }

        // Every whitespace-separated word of the query must occur in the search string
        str.split("\\s+".toRegex()).forEach {
            if (!searchString.contains(it, ignoreCase = true)) {
                return false
            }
        }
        return true
    }

    /**
     * Set only when runBack succeeds, so view stays null before run and after a failed build.
     */
    private var view_storage : View? = null
    val view : View?
        get() = view_storage

    /**
     * Time in milliseconds of the last accepted click, used by setInteractions to ignore clicks
     * that come too close together.
     */
    internal var last_click = 0L

    /**
     * Flattens the items of every action_menu group into one list, in JSON order; an empty list
     * means no swipe wrapper is built.
     */
    val swipeLayoutItems = if(json_object.has("action_menu")) {
        json_object.getJSONObjectArray("action_menu").flatMap { it.getJSONObjectArray("items").map { SlideMenuItem(obj = it,widget = this) } }
    } else {
        emptyList<SlideMenuItem>()
    }

    fun openError(error: String) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    /**
     * An InternPopup link with an anchor is first tried as a dropdown; when it has no content or
     * its widgets are not all navigation widgets, the method calls itself without the anchor, so
     * the link goes to the delegate. A null link or null delegate does nothing, and exceptions
     * thrown by the delegate are logged together with the link info.
     */
    fun openLink(link: Link?,anchor : View? = null) {
        if (anchor != null && link != null) {
            if (link.equalsType(Link.Types.InternPopup)) {
                val content = link.content
                if (content == null) {
                    openLink(link)
                    return
                }
                if (!createAnchoredNavigationPopup(anchor, content)) {
                    openLink(link)
                }
                return
            }
        }

        try {
            if (delegate != null && link != null) {
                delegate?.widgetRequestsNavigationToLink(this, link)
            }
        } catch (e: Exception) {
            val info = link?.getInfo() ?: "No valid link!!"
            println(info)
            AlmaLog.e(e)
        }
    }

    /**
     * Reads the widget list from content.page.groups[].widgets, or from content.widget_holder.page
     * when there is no page key; a missing key throws JSONException to the caller. It returns
     * false unless every widget is a classi_navigation_widget. An empty list also passes the all
     * check, which shows an empty popup.
     */
    private fun createAnchoredNavigationPopup(anchor: View,content:JSONObject) : Boolean {
        val json_widgets : List<JSONObject> = if(content.has("page")) {
            content.getJSONObject("page").getJSONObjectArray("groups").flatMap { it.getJSONObjectArray("widgets") }
        } else {
            val opened_page = content.getJSONObject("widget_holder").getJSONObject("page")
            opened_page.getJSONObjectArray("groups").flatMap { it.getJSONObjectArray("widgets") }
        }

        val is_all_classi_navigation = json_widgets.all {
            it.getStringWithDefault("widget-type", "") == "classi_navigation_widget"
        }

        if(is_all_classi_navigation) {
            val data_objects : List<DataStructureClassiNavigationWidget> = json_widgets.map { DataStructureClassiNavigationWidget(it) }

            // Menu items are added in data_objects order, so the click id is used directly as an
            // index back into that list.
            val droppyBuilder =  DroppyMenuPopup.Builder(anchor.context,anchor)
            for(data in data_objects) {
                val item = DroppyMenuItem(data.title)
                // Widgets without an icon get the "cl_help" icon, drawn black at size 20.
                item.setIcon(IconFactory.createDrawable(anchor.context,data.icon?.icon ?: "cl_help", 20,Color.BLACK))
                droppyBuilder.addMenuItem(item)
            }
            droppyBuilder.setOnClick { _ , id ->
                val widget = data_objects.getOrNull(id)
                if(widget != null) {
                    openLink(widget.link)
                }
            }

            droppyBuilder.build().show()
            return true
        } else {
            return false
        }
    }

    /**
     * Marks this widget as the source before handing the message on; any exception from the
     * delegate is only logged.
     */
    fun broadcast(message : WidgetMessage) {
        try {
            message.source_widget = this
            delegate?.broadcastMessage(message)
        } catch(e:Exception) {
            AlmaLog.e(e)
        }
    }
    open fun onSelect(view: View) {
    }
    open fun onDestroy() {
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Boolean {
        return false
    }

    open fun getSubmitName() : String {
        return "unknown"
    }

    /**
     * SLIDEOPENS messages are handled here and never reach onMessage. All other types go to
     * onMessage, and exceptions from it are logged.
     */
    fun onMessageCall(message:WidgetMessage) {
        if(message.type == WidgetMessage.Type.SLIDEOPENS) {
            // Close this widget's swipe menu when another widget's menu opens
            view.let {
                // Only acts when the stored view itself is a SwipeLayout. The identifier is the
                // sender's swipe layout hashCode from applySlider, so the sender skips its own
                // message.
                if(it is SwipeLayout) {
                    if(it.hashCode().toString() == message.identifier) {
                        println("self broadcast ignore")
                    } else if(it.openStatus == SwipeLayout.Status.Open) {
                        it.close()
                    }
                }

            }
        } else {
            try {
                onMessage(message)
            } catch(e:Exception) {
                AlmaLog.e(e)
            }
        }
    }
    open fun onMessage(message: WidgetMessage) {

    }

    /**
     * Default for widgets that cannot take a value: it reports a client error instead of changing
     * anything.
     */
    open fun updateValue(label :String, data:String) {
        AlmaLog.client_error(Exception("This widget has no setValue support " + label + " -> " + data))
    }

    /**
     * Rebuilds the hidden button row. Clearing bottom_wrapper first keeps repeated calls from
     * doubling the buttons.
     */
    fun applySlider(activity: Activity,swipeLayout: CustomSwipeLayout) : View {
        swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper).removeAllViews()
        // Items are added in reverse list order.
        val layouts = swipeLayoutItems.reversed().map { item ->
            RelativeLayout(activity).also { r ->
                r.setRipple(item.background_color,AppColor.baseColor(this).inverseColor())
                // Width 0 with weight 1/n splits the row evenly: with 4 items, each button gets
                // weight 0.25.
                r.layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f.div(swipeLayoutItems.size))
                r.setOnClickListener {
                    openLink(item.link)
                }
                val t = TextView(activity)
                t.text = item.title
                t.ellipsize = TextUtils.TruncateAt.END
                t.maxLines = 2
                t.setTextColor(item.text_color.toInt())
                t.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    it.addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                r.addView(t)
            }
        }

        layouts.forEach { i ->
            swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper).addView(i)
        }

        // Broadcasts on both start and finish of opening, so other widgets close their menus as
        // soon as a drag begins.
        swipeLayout.setSwipeListener(object : SimpleSwipeListener() {
            override fun onOpen(sl: SwipeLayout?) {
                broadcast(WidgetMessage(WidgetMessage.Type.SLIDEOPENS,swipeLayout.hashCode().toString()))
            }

            override fun onStartOpen(sl: SwipeLayout?) {
                broadcast(WidgetMessage(WidgetMessage.Type.SLIDEOPENS,swipeLayout.hashCode().toString()))
            }
        })

        return swipeLayout
    }

    /**
     * Order matters: runBack looks for the "swipe" tag on the wrapper that runInflate creates.
     */
    fun run(activity:Activity): View {
        val view = runInflate(activity)
        return runBack(activity,view)
    }

    open fun setRecyclerSize(width:Int, height:Int, before : List<Widget>, after:List<Widget>, view:View) {}

    fun runInflate(activity:Activity, viewGroup : ViewGroup? = null) : View {
        // A layout that fails to inflate is logged and replaced by a plain TextView, so a widget
        // still appears in the list.
        val view = try {
            LayoutInflater.from(activity).inflate(viewResourceIdentifier(), viewGroup, false)
        } catch(e:InflateException) {
            AlmaLog.d("Widget type: " + widgetType)
            AlmaLog.d("JSON: " + json_object)
            AlmaLog.d("JAVA CLASS: " + this.javaClass)
            AlmaLog.e(e)
            val t = TextView(activity)
            t.text = "Failed to load view " + widgetType
            t
        }

        var layout : View = view
        if(!swipeLayoutItems.isEmpty()) {

            // The "swipe" tag lets runBack find this wrapper; the content goes into
            // current_holder, and the buttons are revealed from the left edge over the content.
            val swipeLayout: CustomSwipeLayout = (activity.inflate(R.layout.slide_button_holder) as CustomSwipeLayout).also {
                it.tag = "swipe"
                val fr = it.findViewById<FrameLayout>(R.id.current_holder)
                fr.addView(view)
                it.setShowMode(SwipeLayout.ShowMode.LayDown)
                it.addDrag(SwipeLayout.DragEdge.Left,it.findViewById<LinearLayout>(R.id.bottom_wrapper))

                // Long-pressing the content opens the menu with animation and consumes the event.
                view.onLongClick { _ ->
                    it.open(true, SwipeLayout.DragEdge.Left)
                    true
                }
            }

            layout = swipeLayout
        }

        // The separator wraps the swipe layout too, so the line stays below the content when the
        // menu opens.
        if(separator) {
            val ll = LinearLayout(activity)
            ll.orientation = LinearLayout.VERTICAL
            ll.addView(layout)
            val line = View(activity)
            line.id = 1337
            val dp = activity.convertDpToPixel(1.0f)
            line.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp)
            line.setBackgroundColor(AppColor.separatorColor(this).toInt())
            ll.addView(line)
            layout = ll
        }
        return layout
    }

    fun preloadLink(l:Link) {
        Async.addItem(l)
    }

    var scroll_name = ""

    /**
     * On success it returns the same outer view it was given and stores it in view_storage. On any
     * exception it returns a red error TextView instead and leaves view_storage unchanged.
     */
    fun runBack(activity: Activity, view:View): View {
        try  {
            this.activity = activity

            val swipe = view.findViewWithTag<View>("swipe")
            if(swipe != null && swipe is CustomSwipeLayout) {
                // With a swipe wrapper, configureView and setInteractions get the first child of
                // the surface view instead of the wrapper.
                configureView(swipe.surfaceView.childrenSequence().first())
                setInteractions(swipe.surfaceView.childrenSequence().first())
                applySlider(activity,swipe)
            } else {
                configureView(view)
                setInteractions(view)
            }
        } catch(e: Exception) {
            println("Error in the widget " + widgetType)
            AlmaLog.e(e)
            try {
                println(json_object.toString(2))
            }  catch (e: JSONException) {
                e.printStackTrace()
            }
            return TextView(activity).apply {
                text = "Fout in het opbouwen van de widget"
                setTextColor(Color.RED)
            }
        }
        this.view_storage = view
        return view
    }

    open fun onDetach(view: View) {}

    open fun onAttach(view: View) {}

    /**
     * Clicks are handled only for selectable widgets and are debounced by 500 ms. Example: clicks
     * at 1000, 1300 and 1600 ms fire, are ignored (300 ms gap) and fire (600 ms since the last
     * accepted click), because last_click changes only when a click fires.
     */
    private fun setInteractions(view: View) {
        if(isSelectable()) {
            view.setOnClickListener {
                val diff = System.currentTimeMillis() - last_click
                if (diff > 500) {
                    onSelect(view)
                    last_click = System.currentTimeMillis()
                } else {
                    AlmaLog.d("Ignore click")
                }
            }
        }

        // The long-click handler is only added when long_click is present, not null and a
        // non-empty array.
        if (json_object.has("long_click") && !json_object.isNull("long_click") && json_object.getJSONArray("long_click").length() > 0) {
            view.setOnLongClickListener {
                onLongClick()
                true
            }
        }
    }

    /**
     * Builds one dialog entry per long_click object, using "Unknown" when there is no title. It
     * needs the activity set by runBack, and it always reports the long click as handled, even
     * when parsing fails.
     */
    internal fun onLongClick(): Boolean {
        try {
            val json = json_object.getJSONObjectArray("long_click")
            val items = json.map{ Dialogmaker.DialogItems(it.getStringWithDefault("title", "Unknown"),it.optLink("link")) }
            val act = activity
            if(act != null) {
                Dialogmaker(this,items,activity = act).show()
            } else {
                AlmaLog.e(Exception("No activity found in On long click"))
            }
        } catch (e:JSONException) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Receives the inner content view, not the swipe or separator wrapper.
     */
    abstract fun configureView(view: View)
    /**
     * Layout resource that runInflate inflates for this widget.
     */
    internal abstract fun viewResourceIdentifier(): Int
}
