/*
 * Builds a login screen with a swipeable slide pager, a dot indicator, login and register buttons,
 * and an automatic Facebook login attempt. onCreateView inflates the layout, stores it in
 * root_view, wires MyPagerAdapter and a page listener that redraws the dots through createDots,
 * and then calls performAutoLogin. performAutoLogin chooses a path by the state of the current
 * Facebook access token. The failure and no-autologin paths use root_view to make relative_holder
 * visible, so root_view must be set before any of them runs.
 */
package nl.brileto.designtest.loginfragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker

import nl.brileto.designtest.LoginPagesList
import nl.brileto.designtest.R
import nl.brileto.designtest.activities.ClassiLoginButtonsActivity
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setGradientBorder
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginFunctions

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiLoginFragment : BaseLoginFragment() {
    /**
     * Fixed palette. background colours the root, white and orange style the buttons, blue colours
     * slide text, and circle_color draws the dots.
     */
    companion object {
        val background = AppColor("#f9f9ff")
        val white = AppColor("#FFFFFF")
        val orange = AppColor("#FFB400")
        val orange_dark = AppColor("#EE6352")
        val blue = AppColor("#2F4858")
        val circle_color = AppColor("#086788")
    }

    /**
     * Stays null until onCreateView runs; the login callbacks look up relative_holder through it
     * and skip silently while it is null.
     */
    var root_view : View? = null

    /**
     * Kept in a field so the tracker's own callback can stop it after the first token change.
     */
    var mAccessTokenTracker: AccessTokenTracker? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()
        val layout = inflater!!.inflate(R.layout.login_classi2,null)
        root_view = layout
        layout.backgroundColor = background.toInt()
        val activity = activity
        val slides = LoginPagesList.getList(activity)
        // The cast only succeeds while view_page_holder sits inside a RelativeLayout. The top
        // margin is then set to the status bar height.
        val lp = (layout.findViewById(R.id.view_page_holder) as LinearLayout).layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = getStatusBarHeight()
        AlmaLog.d("topmargin ${lp.topMargin}")
        (layout.findViewById(R.id.view_page_holder) as LinearLayout).layoutParams = lp
        (layout.findViewById(R.id.view_pager) as ViewPager).adapter = MyPagerAdapter(this.activity,slides)
        (layout.findViewById(R.id.view_pager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Rebuilds every dot so that only the selected position is highlighted.
            override fun onPageSelected(position: Int) {
                createDots(slides.size, position,layout.findViewById(R.id.dots_view) as LinearLayout)
            }

        })
        // Draws the initial indicator with page 0 active, because onPageSelected does not fire for
        // the first page.
        createDots(slides.size, 0, layout.findViewById(R.id.dots_view) as LinearLayout)

        (layout.findViewById(R.id.login_button) as TextView).backgroundColor = white.toInt()
        (layout.findViewById(R.id.login_button) as TextView).textColor = orange.toInt()
        (layout.findViewById(R.id.login_button) as TextView).onClick {
            startActivity(Intent(this@ClassiLoginFragment.activity, ClassiLoginButtonsActivity::class.java))
        }

        (layout.findViewById(R.id.register_button) as TextView).setGradientBackground(listOf(orange.toInt(),orange_dark.toInt()),listOf(0f,1f))
        (layout.findViewById(R.id.register_button) as TextView).textColor = white.toInt()
        (layout.findViewById(R.id.register_button) as TextView).onClick {
            loginGuestOnlyApp()
        }
        // Runs after root_view is assigned, so any callback that fires during auto-login can
        // already find relative_holder.
        performAutoLogin()
        return layout
    }

    /**
     * Handles three cases. With no token it defers to the base class. With an expired token it
     * refreshes asynchronously and waits for the tracker. With a valid token it logs in with
     * Facebook right away and then calls noAutologin.
     */
    override fun performAutoLogin() {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null){
            if (accessToken.isExpired){
                // A tracker built with the default constructor starts tracking immediately, so it
                // is in place before the refresh below begins.
                mAccessTokenTracker = object : AccessTokenTracker() {
                    override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken, currentAccessToken: AccessToken?) {
                        // Stops at the first change, so later token updates cannot start a second
                        // login.
                        mAccessTokenTracker?.stopTracking()
                        if (currentAccessToken != null) {
                            LoginFunctions.performFacebookLogin(activity, currentAccessToken.userId, currentAccessToken.token)
                        }
                        else{
                            val could_not_refresh = "Could not refresh facebook token"
                            AlmaLog.d("Facebook user: https://www.facebook.com/${oldAccessToken.userId}")
                            AlmaLog.e(could_not_refresh)
                            Toast.makeText(activity,could_not_refresh, Toast.LENGTH_SHORT).show()
                            (root_view?.findViewById(R.id.relative_holder) as RelativeLayout?)?.visibility = View.VISIBLE
                            noAutologin()
                        }
                    }
                }
                // The result of this refresh arrives only through onCurrentAccessTokenChanged
                // above.
                AccessToken.refreshCurrentAccessTokenAsync()
            }
            else{
                AlmaLog.d("Facebook user: https://www.facebook.com/${accessToken.userId}")
                LoginFunctions.performFacebookLogin(activity,accessToken.userId,accessToken.token)
                noAutologin()
            }
        }
        else{
            super.performAutoLogin()
        }
    }


    /**
     * Inflates one page per position from the slide list and returns the page view itself as its
     * key. That is why isViewFromObject compares by identity and destroyItem can cast the key
     * straight back to a View.
     */
    private inner class MyPagerAdapter(val context: Context, val slides: List<LoginPagesList.Slide>) : PagerAdapter(){
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = context.inflate(R.layout.login_classi2_page)
            val slide = slides[position]
            (view.findViewById(R.id.image) as ImageHolder).setImageResource(slide.image)
            (view.findViewById(R.id.title) as TextView).text = slide.title
            (view.findViewById(R.id.title) as TextView).textColor = blue.toInt()
            (view.findViewById(R.id.text) as TextView).text = slide.text
            (view.findViewById(R.id.text) as TextView).textColor = blue.toInt()
            view.backgroundColor = slide.background.toInt()
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return slides.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }

    /**
     * Clears the layout and adds count dots, each 15dp square with a 5dp margin. For example,
     * count 3 with active 1 gives white, filled, white. The active dot is filled with circle_color
     * and has no border; the others are white with a border of width 4 in circle_color.
     */
    fun createDots(count: Int, active: Int, layout: LinearLayout){
        layout.removeAllViews()
        val padding = layout.context.convertDpToPixel(5f)
        val px = layout.context.convertDpToPixel(15f)
        for (i in 0 until count){
            val p = View(layout.context)
            val lp = LinearLayout.LayoutParams(px,px)
            lp.margin = padding
            p.layoutParams = lp
            p.background = ContextCompat.getDrawable(layout.context,R.drawable.cirle)
            if (i == active) {
                p.setGradientBackgroundColor(circle_color)
                p.setGradientBorder(0,circle_color)
            }
            else{
                p.setGradientBackgroundColor(AppColor.white())
                p.setGradientBorder(4f.toInt(),circle_color)
            }
            layout.addView(p)
        }
    }

    override fun handleSuccess(json: JSONObject) {
        super.handleSuccess(json)
    }

    /**
     * The holder is shown after the base behaviour runs.
     */
    override fun noAutologin() {
        super.noAutologin()
        (root_view?.findViewById(R.id.relative_holder) as RelativeLayout?)?.visibility = View.VISIBLE
    }

    /**
     * The holder is shown before delegating, so the controls reappear even if the base handler
     * throws.
     */
    override fun handleFailure(error: Exception) {
        (root_view?.findViewById(R.id.relative_holder) as RelativeLayout?)?.visibility = View.VISIBLE
        super.handleFailure(error)
    }
}
