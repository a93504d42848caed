/*
 * Shows a countdown panel built from a JSON object, with title, subtitle, text, an image, a link
 * and a starting number of seconds. configureView sets the labels and colors, then starts a
 * java.util.Timer. Once a second its task lowers secondsRemaining on the timer thread and posts
 * the days, hours, minutes and seconds to the UI thread through activity. When the count reaches
 * zero, the task opens link and cancels the timer on the UI thread, and onDestroy cancels it too.
 */
package nl.brileto.designtest

import android.view.View

import java.util.Timer
import java.util.TimerTask

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class CountdownWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "???")
    val subtitle = obj.getStringWithDefault("sub_title", "???")
    val text = obj.getStringWithDefault("text", "???")
    val link = obj.optLink("link")
    val image: String = obj.optString("image", "")
    /**
     * configureView cancels the previous timer before it creates a new one, and both completion
     * and onDestroy cancel it, so there is one timer per widget.
     */
    var timer : Timer? = null

    /**
     * Starts from seconds_left, or 60 when the key is missing; the timer task changes it off the
     * UI thread and the posted UI updates read it.
     */
    var secondsRemaining = obj.optInt("seconds_left", 60)

    override fun viewResourceIdentifier(): Int { return R.layout.countdown_widget }

    override fun configureView(view: View) {

        // Image
        view.findViewById<ImageHolder>(R.id.image).setImage(image)

        // Labels
        view.configureLabel(nl.brileto.landbouwkring.R.id.titleLabel, title, colorWithName(Colors.TextColor).toInt())
        view.configureLabel(nl.brileto.landbouwkring.R.id.subtitleLabel, subtitle, colorWithName(Colors.TextColor).toInt())
        view.configureLabel(nl.brileto.landbouwkring.R.id.textLabel, text, colorWithName(Colors.TextColor).toInt())

        // Countdown box colors
        view.findViewById<View>(R.id.countdownBox).setBackgroundColor(colorWithName(Colors.BaseColor).toInt())

        // Countdown labels
        view.configureLabel(R.id.daysValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.hoursValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.minutesValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.secondsValueLabel, "37", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.daysLabel, "DAGEN", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.hoursLabel, "UREN", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.minutesLabel, "MINUTEN", colorWithName(Colors.ContrastColor).toInt())
        view.configureLabel(R.id.secondsLabel, "SECONDEN", colorWithName(Colors.ContrastColor).toInt())

        // Start timer
        timer?.cancel()

        class NewTimerTask : TimerTask() {
            override fun run() {
                // The value drops before it is shown, so the first tick already shows one second
                // less than seconds_left.
                secondsRemaining -= 1
                activity?.runOnUiThread {
                    // Update countdown values
                    view.configureLabel(R.id.daysValueLabel, ((secondsRemaining / 60 / 60 / 24)).toString(), colorWithName(Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.hoursValueLabel, ((secondsRemaining / 60 / 60) % 24).toString(), colorWithName(Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.minutesValueLabel, ((secondsRemaining / 60) % 60).toString(), colorWithName(Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.secondsValueLabel, (secondsRemaining % 60).toString(), colorWithName(Colors.ContrastColor).toInt())
                }

                // Check for completion
                if (secondsRemaining <= 0) {
                    activity?.runOnUiThread {
                        openLink(link)
                        timer?.cancel()
                        timer = null
                    }
                }
            }
        }

        val timerTask = NewTimerTask()
        timer = Timer()
        // A delay of 0 runs the first tick at once, then every 1000 ms at a fixed rate.
        timer?.scheduleAtFixedRate(timerTask, 0, 1000L)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks so the task no longer updates view or opens the link after the
        // widget is destroyed.
        timer?.cancel()
    }

}
