/*
 * Shows a coupon with a title, description, image and a slider that the user drags to the right to
 * claim a code. The JSON gives the seconds a claimed code stays valid, a starting mode from active
 * and a code from label, and AppColor supplies the colors at construction. configureView styles
 * the view and calls updateEnviroment, which shows one segment for the mode. In active modes it
 * polls every 100 ms through a Handler to show the time left. Releasing the slider past 95 calls
 * requestCouponCode, and the REST answer feeds a new mode and code back into updateEnviroment.
 */
package nl.brileto.designtest

import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import kotlinx.android.synthetic.main.coupon_slider.view.*

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.textColor
import org.json.JSONException
import org.json.JSONObject

class CouponWidget @Throws(JSONException::class) constructor(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    /**
     * The slider's rest position; the thumb is reset here after a claim and animated back here
     * after an incomplete swipe.
     */
    val MINIMUM_SEEK = 5
    val title :String
    /**
     * Seconds a claimed code stays valid; getInt throws JSONException when time is missing, which
     * the constructor declares.
     */
    var time: Int
    /**
     * Mode string such as INACTIVE, ACTIVE, COUPON_ACTIVE or USED; updateEnviroment decides from
     * it which segment or toast to show.
     */
    var mode = ""
    val description :String
    var lineBackgroundColor:Int
    var lineBackgroundTextColor:Int
    var code = ""
    var sliderColor:Int
    /**
     * Millisecond deadline from System.currentTimeMillis, set when the coupon first enters an
     * active mode and kept on later active answers, so the countdown does not restart.
     */
    var end_of_coupon: Long? = null
    /**
     * Holds the current polling handler so that a new active mode or onDestroy can drop its
     * pending callbacks.
     */
    private var timerHandler: Handler? = null
    val image : String
    val directlink : Link

    init {
        this.title = obj.getStringWithDefault("title", "")
        this.time = obj.getInt("time")
        this.mode = obj.getStringWithDefault("active", "")
        this.description = obj.getStringWithDefault("description", "")
        this.code = obj.getStringWithDefault("label", "")
        this.image = obj.getStringWithDefault("image", "")
        this.directlink = obj.optLink("directlink")

        val bgc = AppColor.backgroundColor(this)
        // The bar is darkened on a light background and lightened on a dark one, so it stands out
        // from the page.
        this.lineBackgroundColor = if (bgc.isLightColor()) bgc.makeDarker(0.5f).toInt() else bgc.makeLighter(0.5f).toInt()
        this.lineBackgroundTextColor = AppColor.white().toInt()
        this.sliderColor = AppColor.highlightColor(this).toInt()
    }

    override fun viewResourceIdentifier(): Int { return R.layout.coupon_slider }

    override fun configureView(view: View) {

        // Set label and text color
        view.title.text = this.title
        view.title.setTextColor(AppColor.textColor(this).toInt())
        view.description.text = this.description
        view.description.setTextColor(AppColor.textColor(this).toInt())

        view.imageView.setImage(this.image)

        view.codeLabel.textColor = lineBackgroundTextColor
        view.timeLeft.textColor = lineBackgroundTextColor
        view.code.textColor = lineBackgroundTextColor
        view.used_segment_text.textColor = lineBackgroundTextColor
        view.inactive_segment.setBackgroundColor(lineBackgroundColor)
        view.active_segment.setBackgroundColor(sliderColor)

        // Let slider match object color
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.slider_arrows)
        // SRC_ATOP keeps the thumb drawable's shape but paints it in sliderColor.
        drawable!!.setColorFilter((sliderColor), PorterDuff.Mode.SRC_ATOP)
        view.myseek.setThumb(drawable)

        view.myseek.setProgress(MINIMUM_SEEK)

        // Applies the mode and code from the JSON so the right segment shows before any swipe.
        updateEnviroment(this.mode, this.code, view)
        enableSwipeBar(view)
    }


    /**
     * Each call hides all three segments first, so at most one becomes visible again, and none for
     * the modes that only show a toast.
     */
    private fun updateEnviroment(newmode: String, newcode:String, view: View) {
        mode = newmode
        code = newcode

        // Change view
        view.inactive_segment.visibility = View.GONE
        view.active_segment.visibility = View.GONE
        view.used_segment.visibility = View.GONE

        if(mode == "INACTIVE") {
            view.inactive_segment.visibility = View.VISIBLE
        }else if(mode == "ACTIVE" || mode == "COUPON_ACTIVE") {
            // Only the first active answer sets the deadline; with time = 300 it lies 300000 ms
            // after that moment.
            if(end_of_coupon == null ) {
                end_of_coupon = System.currentTimeMillis() + this.time*1000L
            }

            // Shows the full time until the first poll, 100 ms later, replaces it with the time
            // left.
            view.timeLeft.text =  this.toTimeString(this.time)
            view.code.text = this.code

            // Drops any earlier poll loop so that repeated active answers do not run two loops on
            // the same labels.
            timerHandler?.removeCallbacksAndMessages(null)
            // Handler() binds to the Looper of the calling thread, the thread configureView or the
            // REST callback runs on, so the runnable runs there too.
            val h = Handler()
            timerHandler = h

            h.postDelayed(object : Runnable {
                override fun run() {
                    // A later answer (USED, COUPON_MAX_USED, ...) ended the active mode: stop polling.
                    if (mode != "ACTIVE" && mode != "COUPON_ACTIVE") return
                    val endOfCoupon = end_of_coupon
                    if (endOfCoupon != null) {
                        // Whole seconds left, truncated; for example, 61500 ms left gives 61,
                        // shown as 01:01.
                        val diff = (endOfCoupon - System.currentTimeMillis()) / 1000;
                        view.timeLeft.text = toTimeString(diff.toInt());
                        // Division truncates toward zero, so the used segment appears only once
                        // the deadline is at least a full second past, and the loop then stops
                        // reposting.
                        if (diff < 0) {
                            view.active_segment.visibility = View.GONE
                            view.used_segment.visibility = View.VISIBLE
                        } else {
                            view.active_segment.visibility = View.VISIBLE
                            view.used_segment.visibility = View.GONE
                            // Reposts itself every 100 ms until the deadline passes or the mode
                            // leaves the active set.
                            h.postDelayed(this, 100)
                        }
                    } else {
                        val now = System.currentTimeMillis()
                        System.out.println(now)
                        view.timeLeft.text =  "??:??"
                    }
                }
            }, 100)




        }else if(mode == "USED") {
            view.used_segment.visibility = View.VISIBLE
        } else if(mode == "COUPON_INVALID_DATE") {
            Toast.makeText(view.context, "Deze deze coupon is verlopen", Toast.LENGTH_LONG).show()
        }else if(mode == "COUPON_MAX_USED"){
            Toast.makeText(view.context, "Deze coupon is al te vaak gebruikt", Toast .LENGTH_LONG).show()
        }else if(mode == "NO_COUPON_AVAILABLE"){
            Toast.makeText(view.context, "Deze coupon is niet meer beschikbaar", Toast.LENGTH_LONG).show()
        }else{
            Toast.makeText(view.context,  "Unknown state " + mode, Toast.LENGTH_LONG ).show()
        }
    }

    /**
     * Makes the SeekBar work as a swipe control: forward jumps larger than maxdiff are undone, so
     * the thumb has to be dragged rather than tapped far ahead.
     */
    private fun enableSwipeBar(view: View) {
        val maxdiff = 20
        var last = 0
        view.myseek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {            }
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // With last at 5, a tap that jumps to 80 exceeds 25 and is set back to 5, while a
                // drag step to 20 is accepted and becomes the new last.
                if(progress > last + maxdiff) {
                   seekBar.progress = last
                }
                last = seekBar.progress
            }


            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.progress <= last + maxdiff) {
                        // Closer to right.
                        if (seekBar.progress > 95) {
                            view.inactive_segment.visibility = View.GONE
                            this@CouponWidget.requestCouponCode(view)
                            seekBar.progress = MINIMUM_SEEK

                        } else {
                            // Otherwise the thumb slides back to MINIMUM_SEEK over 10 ms per
                            // progress step; from 60 that takes 600 ms.
                            val anim = ValueAnimator.ofInt(seekBar.progress, MINIMUM_SEEK);
                            anim.duration = (seekBar.progress * 10).toLong()
                            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                override fun onAnimationUpdate(animation: ValueAnimator) {
                                    val animProgress = animation.animatedValue.toString().toInt()
                                    seekBar.progress = animProgress;
                                }
                            })
                            anim.start();
                        }
                }
            }
        })
    }

    /**
     * A progress dialog stays up while directlink is fetched. On success the response field
     * becomes the new mode and label the new code; on failure the error message is toasted and the
     * bar returns to INACTIVE with code --.
     */
    private fun requestCouponCode(view: View) {

        val dialog = ProgressDialog.show(view.context, null, activity?.getString(R.string.app_loading) ?: "Loading ...")

        RestClient.getDefaultConnection().get(this.directlink, FormData(), object: RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                dialog.dismiss()
                view.active_segment.visibility = View.VISIBLE

                this@CouponWidget.updateEnviroment(response.getString("response"), response.getStringWithDefault("label", ""), view)
            }
            override fun fail(error: Exception) {
               Toast.makeText(view.context, error.message, Toast.LENGTH_LONG).show()
                this@CouponWidget.updateEnviroment("INACTIVE", "--", view);
                dialog.dismiss()
            }
        })
    }

    /**
     * Clearing the callbacks stops the poll loop from updating the view after the widget is
     * destroyed.
     */
    override fun onDestroy() {
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
        super.onDestroy()
    }

    /**
     * Formats minutes and seconds with no hour part, so 3725 seconds gives 62:05.
     */
    fun toTimeString(seconds:Int):String {
        val sec = seconds % 60
        val min = (seconds / 60.0f).toInt()
        return String.format("%02d:%02d", min, sec)
    }

}
