/*
 * Renders the screen's header bar from a MenuControllerData style and keeps it in step with
 * scrolling. update applies a whole style: progress bar, elevation, scroll behaviour, colours,
 * status bar, title, search field, back button, menu icons, tab bar and recent-apps entry.
 * setColors and callers outside the class feed styles into update. update sets transparent_mode
 * and transparent_padding, and setScrollY, createIcons and setTopPadding all read them, so update
 * has to run before the others mean anything. setTopPadding stores last_padding_height, which
 * setScrollY adds to the scroll offset when computing the header fade.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v13.view.ViewCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setCircleRipple
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async

import org.jetbrains.anko.onClick

/**
 * Every header view is looked up by id under base_view on each use, so nothing is cached. activity
 * supplies the window, the keyboard service and, when it is a MainActivity, the tab manager and
 * active fragment.
 */
class MenuController(val base_view: View, val activity: Activity) {

    /**
     * Written only by setTopPadding: the padding in pixels for "padding-transparent", otherwise 0.
     * setScrollY adds it to the scroll offset, so a list pushed down by padding starts partly
     * faded in.
     */
    var last_padding_height = 0
    /**
     * Recomputed on every update; true for style "transparent" or "padding-transparent".
     */
    var transparent_mode = false
    /**
     * True only for style "padding-transparent", which keeps the scrolling behaviour and the app
     * bar background while the title area stays transparent.
     */
    var transparent_padding = false
    /**
     * The style most recently passed to update. setColors copies it so non-colour fields survive,
     * and setScrollY reads allow_shadow from it.
     */
    var current: MenuControllerData = MenuControllerData()
    /**
     * Holds the last setTopPadding arguments as text, for example "48 true true" for 48 px in
     * padding-transparent mode.
     */
    var last_padding = ""
    var is_initiaded = false
    /**
     * Kept so the next update can detach this watcher; without that, each update would stack
     * another listener and one keystroke would fire the callbacks of every earlier style.
     */
    private var search_watcher: TextWatcher? = null

    /**
     * Scroll distance in pixels over which setScrollY fades the transparent header from alpha 0 to
     * fully opaque white.
     */
    val max_scroll = 200

    /**
     * Replaces only the six colour fields with the node's named colours and re-applies through
     * update, so title, callbacks and menu items from the current style are rebuilt unchanged.
     */
    fun setColors(node: Node) {
        update(current.copy(topBarColor = node.colorWithName(Node.Colors.TopBarColor), backgroundColor = node.colorWithName(Node.Colors.BackgroundColor), contrastColor = node.colorWithName(Node.Colors.ContrastColor), textColor = node.colorWithName(Node.Colors.TopBarTextColor), baseColor = node.colorWithName(Node.Colors.BaseColor), tabHighlight = node.colorWithName(Node.Colors.SelectedTabBackgroundColor)))
    }

    /**
     * Order matters here: the transparency flags must be set before setScrollY(0) and createIcons,
     * which read them.
     */
    fun update(style: MenuControllerData) {
        current = style

        transparent_mode = style.style == "transparent" || style.style == "padding-transparent"
        transparent_padding = style.style == "padding-transparent"

        // Bar width is the holder's measured width times progress, e.g. 400 px at 0.25 gives 100
        // px; the holder's measuredWidth is 0 until it has been measured once.
        if (style.progress > 0.0) {
            base_view.findViewById<FrameLayout>(R.id.progress_holder).visibility = View.VISIBLE
            base_view.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
            base_view.findViewById<View>(R.id.progress_bar).layoutParamsSetSize((base_view.findViewById<FrameLayout>(R.id.progress_holder).measuredWidth * style.progress).toInt())
        } else {
            base_view.findViewById<FrameLayout>(R.id.progress_holder).visibility = View.GONE
            base_view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        }

        // Resets the fade for the new style: in transparent mode the alpha comes from
        // last_padding_height alone, otherwise both titles get alpha 1. The elevation this sets is
        // overwritten just below.
        setScrollY(0)

        // Transparent modes always end update with elevation 0; shadow then only appears as
        // setScrollY fades the header in.
        if (transparent_mode || !style.allow_shadow) {
            ViewCompat.setElevation(base_view.findViewById<View>(nl.brileto.landbouwkring.R.id.app_bar_layout), 0F)
        } else {
            ViewCompat.setElevation(base_view.findViewById<View>(nl.brileto.landbouwkring.R.id.app_bar_layout), 5F)
        }

        val v = base_view.findViewById<View>(nl.brileto.landbouwkring.R.id.background_for_elements_frame) as FrameLayout
        val lp = v.layoutParams

        // The scrolling behavior is assigned here, and removed again for plain "transparent".
        if ((!transparent_mode || transparent_padding) && lp is CoordinatorLayout.LayoutParams) {
            lp.behavior = AppBarLayout.ScrollingViewBehavior()
            v.layoutParams = lp
            v.requestLayout()
        } else if (lp is CoordinatorLayout.LayoutParams && lp.behavior != null) {
            lp.behavior = null
            v.layoutParams = lp
            v.requestLayout()
        }

        // The app bar keeps backgroundColor in padding-transparent mode, but the title strip is
        // transparent in both transparent modes, because setScrollY paints it white as the page
        // scrolls.
        base_view.findViewById<View>(nl.brileto.landbouwkring.R.id.app_bar_layout).setAppColor(if (transparent_mode && !transparent_padding) AppColor.transparent() else style.backgroundColor)
        base_view.findViewById<RelativeLayout>(R.id.header_background_title).setAppColor(if (transparent_mode) AppColor.transparent() else style.baseColor)

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to take effect, and the
        // translucent flag is cleared so the colour is not drawn over. is_classi forces black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = if (AppController.is_classi) Color.BLACK else style.statusBarColor().toInt()
        }

        // Transparent headers fade to white, so their text and icons are forced black.
        val text_color = if (transparent_mode) AppColor.black() else style.textColor
        // A title of "Default Page" is shown as no title.
        val title: String = if (style.title == "Default Page") "" else style.title

        // Only a non-blank title goes into the big title view; a "big" style with a blank title
        // writes the empty text into the small title instead.
        if (style.style == "big" && !title.isBlank()) {

            base_view.findViewById<TextView>(R.id.header_big_title).text = title
            base_view.findViewById<TextView>(R.id.header_big_title).setTextColor(text_color.toInt())

        } else {
            base_view.findViewById<TextView>(R.id.header_title).text = title
            base_view.findViewById<TextView>(R.id.header_title).setTextColor(text_color.toInt())
        }

        base_view.findViewById<ImageHolder>(R.id.header_right_search_button).setImage("md-search", text_color.toInt())

        createIcons(style, text_color)

        // The clear icon and the search field text follow the same colour as the title; the hint
        // is drawn at half that alpha.
        base_view.findViewById<ImageHolder>(R.id.header_search_clear).setImage(style.clearIcon, text_color.toInt() )
        base_view.findViewById<EditText>(R.id.header_search_field).setHint(style.searchText)
        base_view.findViewById<EditText>(R.id.header_search_field).setTextColor(text_color.toInt())
        base_view.findViewById<EditText>(R.id.header_search_field).setHintTextColor(text_color.halfAlpha().toInt())
        base_view.findViewById<EditText>(R.id.header_search_field).setBackgroundColor(Color.TRANSPARENT)

        // A tap on a field with text only empties it; a tap when the field is already blank or
        // whitespace also empties it, drops focus and hides the keyboard. The listener is replaced
        // on every update.
        base_view.findViewById<ImageHolder>(R.id.header_search_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(a: View) {
                val q = base_view.findViewById<EditText>(R.id.header_search_field).text.toString()
                if (q.isBlank()) {
                    base_view.findViewById<EditText>(R.id.header_search_field).setText("")
                    base_view.findViewById<EditText>(R.id.header_search_field).clearFocus()
                    activity.hideKeyboard()
                } else {
                    base_view.findViewById<EditText>(R.id.header_search_field).setText("")
                }
            }
        })

        // The whole title strip is hidden on fullscreen pages.
        base_view.findViewById<RelativeLayout>(R.id.header_background_title).setIsVisibleBool(style.pageMode != "fullscreen")

        // A missing authentication result counts as zero tabs. Tabs are hidden for fullscreen and
        // dialog pages or when there is at most one tab. Otherwise they are shown, and a keyboard
        // listener hides them while the keyboard is open.
        if (activity is MainActivity) {
            val tabs = activity.authenticationResult?.tabs?.count() ?: 0

            if (listOf("fullscreen", "dialog").contains(style.pageMode) || tabs <= 1) {
                activity.tabManager.hide()
            } else {
                activity.tabManager.show()
                KeyboardVisibilityEvent.setEventListener(activity, object : KeyboardVisibilityEventListener {
                    override fun onVisibilityChanged(isOpen: Boolean) {
                        if (isOpen) {
                            activity.tabManager.hide()
                        } else {
                            activity.tabManager.show()
                        }
                    }
                })
            }
        }

        // This choice is provisional: the search holder is shown or hidden again further down,
        // depending on searchQueryCallbackHolder.
        if (style.pageMode == "search") {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.VISIBLE
            base_view.findViewById<ImageHolder>(R.id.header_search_clear).visibility = View.VISIBLE
            base_view.findViewById<EditText>(R.id.header_search_field).visibility = View.VISIBLE
            base_view.findViewById<EditText>(R.id.header_search_field).setHint(style.searchText)
            base_view.findViewById<EditText>(R.id.header_search_field).isFocusable = true
            base_view.findViewById<EditText>(R.id.header_search_field).isLongClickable = true
            base_view.findViewById<TextView>(R.id.header_title).visibility = View.GONE
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.GONE
            base_view.findViewById<EditText>(R.id.header_search_field).visibility = View.GONE
            base_view.findViewById<ImageHolder>(R.id.header_search_clear).visibility = View.GONE
            base_view.findViewById<TextView>(R.id.header_title).visibility = View.VISIBLE
        }

        // The right search button appears only when a click action is given, and it passes its own
        // holder view to that action.
        if (style.searchButtonClick != null) {
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).onClick { style.searchButtonClick.onAction(base_view.findViewById<LinearLayout>(R.id.header_right_search_holder)) }
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).visibility = View.VISIBLE
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).visibility = View.GONE
        }

        // A blank backIcon falls back to "md-arrow-back". In transparent mode the icon sits in a
        // smaller white circle (24 inside 38) so it stays readable over content; otherwise it is
        // 32 inside 60 on no background.
        if (style.backCallback != null) {
            val back_icon: String = if (style.backIcon.isBlank()) "md-arrow-back" else style.backIcon

            val settings = CircleButton.SettingsIcon(
                    inner_size = if (transparent_mode) 24.0F else 32.0F,
                    outer_size = if (transparent_mode) 38.0F else 60.0F,
                    icon = back_icon,
                    background = if (transparent_mode) AppColor.white() else AppColor.transparent(),
                    text_color = text_color)

            base_view.findViewById<CircleButton>(R.id.header_back_img).setSettings(settings)
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).visibility = View.VISIBLE

            // current was set to style at the start of update, so this is the new style's contrast
            // colour.
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).setRipple(AppColor.transparent(), current.contrastColor)

            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    style.backCallback.onAction(it)
                }
            })
        } else {
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).visibility = View.GONE
            base_view.findViewById<CircleButton>(R.id.header_back_img).setBackgroundColor(AppColor.transparent().toInt())
        }

        // Detaches the previous style's watcher before a new one may be attached.
        search_watcher?.let { base_view.findViewById<EditText>(R.id.header_search_field).removeTextChangedListener(it) }
        search_watcher = null

        // A style with a query callback shows the search holder whatever pageMode is, and one
        // without hides it, overriding the pageMode block above.
        if (style.searchQueryCallbackHolder != null) {

            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.VISIBLE

            base_view.findViewById<EditText>(R.id.header_search_field).clearFocus()
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Fires on every change, including setText from the clear button and
                    // setQueryString, and always passes the full current text.
                    style.searchQueryCallbackHolder.onAction(s.toString())
                }
            }
            search_watcher = watcher
            base_view.findViewById<EditText>(R.id.header_search_field).addTextChangedListener(watcher)

            base_view.findViewById<EditText>(R.id.header_search_field).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // The editor action (for example the keyboard's enter key) reports the text
                    // again and returns true to consume the event.
                    style.searchQueryCallbackHolder.onAction(v.text.toString())
                    return true
                }
            })

        } else {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.GONE
        }

        // Final title visibility: both titles are hidden while the search holder is visible;
        // otherwise "big" shows only the big title, even when it was left blank, and any other
        // style shows only the small one.
        if (base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility != View.GONE) {
            base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(false)
            base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(false)
        } else {
            if (style.style == "big") {
                base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(false)
                base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(true)
            } else {
                base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(true)
                base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(false)
            }
        }

        // Task description shown in the recent apps list
        if (Build.VERSION.SDK_INT >= 21) {
            val bm = ContextCompat.getDrawable(activity, R.drawable.ic_launcher) as BitmapDrawable
            // ORing with 0xff000000 forces full alpha, so the recent-apps colour is always opaque
            // regardless of baseColor's alpha.
            val taskDesc = ActivityManager.TaskDescription(activity.getTitle().toString(), bm.bitmap, 0xff000000.toInt() or style.baseColor.toInt())
            activity.setTaskDescription(taskDesc)
        }

        // This runs after both earlier setHint calls, so the final hint is searchHint or, when
        // that is blank, the app_search string.
        base_view.findViewById<EditText>(R.id.header_search_field).setHint(if (!style.searchHint.isBlank()) style.searchHint else activity.getString(R.string.app_search))

        // Focus is requested at once and again after 100 ms, when the soft keyboard is asked to
        // open with SHOW_IMPLICIT.
        if (style.searchAutoFocus) {
            base_view.findViewById<EditText>(R.id.header_search_field).requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            base_view.findViewById<EditText>(R.id.header_search_field).postDelayed({
                base_view.findViewById<EditText>(R.id.header_search_field).requestFocus()
                imm.showSoftInput(base_view.findViewById<EditText>(R.id.header_search_field), InputMethodManager.SHOW_IMPLICIT)
            }, 100)
        }
    }

    /**
     * Call after update, since the padding depends on the transparency flags it sets.
     */
    fun setTopPadding(pix: Int) {
        val new_last_padding = "$pix $transparent_mode $transparent_padding"
        last_padding = new_last_padding

        if (activity is MainActivity) {
            val f = activity.bigFragmentManager.currentActive

            // The safe casts yield null when the active fragment, its view or the target view is
            // missing or has another type, and that target is then skipped.
            val r = f?.view?.findViewById<View>(nl.brileto.landbouwkring.R.id.my_recycler_view) as? RecyclerView
            val lf = f?.view?.findViewById<View>(nl.brileto.landbouwkring.R.id.list_single) as? LightPageFragment

            // Only padding-transparent pages get top padding; every other mode resets the lists to
            // 0, so an old value cannot linger.
            last_padding_height = if (!transparent_padding) 0 else pix

            r?.setPadding(0, last_padding_height, 0, 0)

            lf?.setPadding(0, last_padding_height, 0, 0)
        }
    }

    /**
     * Rebuilds the right-hand icons from scratch on each call; removeAllViews comes first so
     * repeated updates do not add duplicates.
     */
    fun createIcons(style: MenuControllerData, color: AppColor) {
        base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).removeAllViews()
        if (style.menuItems.isNotEmpty()) {
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.VISIBLE

            for (item in style.menuItems) {
                // Items flagged floating_android get no header icon.
                if (!item.floating_android) {

                    val img = CircleButton(base_view.context, null)
                    // Each icon is centred in a 52 dp frame with an 8 dp right margin; in
                    // transparent mode it shrinks to 24 inside 38 on a white circle.
                    val settings = CircleButton.SettingsIcon(
                            inner_size = if (transparent_mode) 24.0F else 28.0F,
                            outer_size = if (transparent_mode) 38.0F else 52.0F,
                            icon = item.icon,
                            background = if (transparent_mode) AppColor.white() else AppColor.transparent(),
                            text_color = color
                    )

                    img.setSettings(settings)

                    val img_lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    img_lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    img.layoutParams = img_lp

                    val frame = FrameLayout(base_view.context)
                    frame.addView(img)

                    val size = base_view.context.convertDpToPixel(52.0F)
                    val lp = LinearLayout.LayoutParams(size, size)
                    lp.rightMargin = base_view.context.convertDpToPixel(8.0F)
                    lp.gravity = Gravity.CENTER_VERTICAL
                    frame.layoutParams = lp

                    frame.setCircleRipple(style.contrastColor)

                    // Each link is handed to Async when its icon is built, before any click.
                    Async.addItem(item.link)
                    frame.onClick {
                        // With no linkHandler the click does nothing.
                        style.linkHandler?.onAction(item.link)
                    }

                    base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).addView(frame)
                }
            }
        } else {
            // With no menu items the holder is hidden and given a click listener that does
            // nothing.
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.GONE
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                }
            })
        }
    }

    /**
     * setText triggers the search TextWatcher, so a set searchQueryCallbackHolder receives this
     * query too.
     */
    fun setQueryString(query: String) {
        base_view.findViewById<EditText>(R.id.header_search_field).setText(query)
    }

    /**
     * With max_scroll 200 and no padding, scrollY 50 gives alpha 0.25 and 300 gives 1.0; with 48
     * px padding, scrollY 52 gives 0.5. The same value drives the strip's white alpha, both title
     * alphas and an elevation of up to 10 (5 at 0.5).
     */
    fun setScrollY(scrollY: Int) {
        // Transparent mode
        if (transparent_mode) {
            val scroll_plus = scrollY + last_padding_height
            val trans = if (scroll_plus < max_scroll) (scroll_plus).toDouble() / (max_scroll).toDouble() else 1.0
            base_view.findViewById<RelativeLayout>(R.id.header_background_title).setAppColor(AppColor.white().setAlpha(trans))
            base_view.findViewById<TextView>(R.id.header_title).alpha = trans.toFloat()
            base_view.findViewById<TextView>(R.id.header_big_title).alpha = trans.toFloat()

            if (current.allow_shadow) {
                ViewCompat.setElevation(base_view.findViewById<View>(nl.brileto.landbouwkring.R.id.app_bar_layout), trans.toFloat() * 10F)
            } else {
                ViewCompat.setElevation(base_view.findViewById<View>(nl.brileto.landbouwkring.R.id.app_bar_layout), 0F)
            }
        } else {
            // Outside transparent mode the titles are only reset to alpha 1 when a fade left them
            // lower.
            if (base_view.findViewById<TextView>(R.id.header_title).alpha != 1.0F) {
                base_view.findViewById<TextView>(R.id.header_title).alpha = 1.0F
                base_view.findViewById<TextView>(R.id.header_big_title).alpha = 1.0F
            }
        }
    }
}
