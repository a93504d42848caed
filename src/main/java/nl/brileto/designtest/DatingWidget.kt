/*
 * Builds a swipeable card deck of persons from a JSON config and sends each swiped person's like
 * or dislike link to the server. DatingWidget reads its settings and the first persons from the
 * JSON object when it is built. configureView wires the layout's buttons, rating bar and SwipeDeck
 * to one SwipeDeckAdapter, which it keeps across calls so the deck picks up again at
 * currentPosition. When the deck reports it is empty, getNewDates asks batch_link for more
 * persons, sends the ids it already holds as an exclusion list, and adds the results to the same
 * adapter. setRecyclerSize sets the deck's height to 30% of the height it is given.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.daprlabs.cardstack.SwipeDeck

import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.RatingView
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class DatingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Picks the input controls: the value "rating" shows the rating bar and hides the bottom
     * buttons, and any other value, including the default "normal", does the reverse.
     */
    val type = obj.getStringWithDefault("type", "normal")
    /**
     * Adapter index of the next card. Every reported swipe sets it to position + 1, and
     * configureView gives it back to the deck through setSelection, so a rebuilt view does not
     * start at the first card again.
     */
    var currentPosition = 0
    val like_icon = obj.getStringWithDefault("like_image", "fa-heart")
    val dislike_image = obj.getStringWithDefault("dislike_image", "fa-ban")
    val empty_message = obj.getStringWithDefault("empty_message", "No matches found")
    val settings_button_text = obj.getStringWithDefault("settings_button_text", "Settings")
    val list_matches_button_text = obj.getStringWithDefault("list_matches_button_text", "Matches")
    val batch_link = obj.optLink("batch_link")
    val settings_link = obj.optLink("settings_link")
    val list_matches_link = obj.optLink("list_matches_link")
    val mask: Boolean = obj.optBoolean("mask", true)

    override fun viewResourceIdentifier(): Int = R.layout.dating_widget

    /**
     * Data for one card, parsed from a JSON object. A missing key takes its default, so a person
     * without player_id gets id 0, and that 0 is also sent in the excluded list.
     */
    class PersonObject(btnObj:JSONObject) {
        val id = btnObj.optInt("player_id", 0)
        val image = btnObj.getStringWithDefault("image", "")
        var name = btnObj.getStringWithDefault("name", "???")
        val year = btnObj.getStringWithDefault("year", "-")
        val like_link = btnObj.optLink("like_link")
        val dislike_link = btnObj.optLink("dislike_link")
    }
    /**
     * Made on the first configureView and reused after that, so persons added by getNewDates are
     * kept when the view is bound again instead of going back to the first list.
     */
    var adapter_backref : SwipeDeckAdapter? = null

    /**
     * Read once, when the widget is built. Later batches go only into the adapter's own list,
     * never into this one.
     */
    val persons = obj.getJSONObjectArray("persons").map { PersonObject(it) }


    override fun configureView(view: View) {

        val matchableView = view
        val originalDrawable = ContextCompat.getDrawable(activity!!, R.drawable.simple_circle)
        originalDrawable!!.setColorFilter(colorWithName(Node.Colors.BaseColor).toInt(), PorterDuff.Mode.DST_ATOP);


        with(matchableView) {
            var deny_button = findViewById(R.id.deny_circle) as RelativeLayout
            var accept_button = findViewById(R.id.accept_circle) as RelativeLayout
            var accept_icon = findViewById(R.id.accept_icon) as ImageHolder
            var deny_icon = findViewById(R.id.deny_icon) as ImageHolder
            // Both icons are drawn at size 40 in the contrast color, on circle buttons colored
            // with platinum and the widget's base color.
            accept_icon.setIcon(like_icon, 40, AppColor.contrastColor(this@DatingWidget).toInt())
            accept_button.setColoredCircleButton(AppColor.platinum(), AppColor.baseColor(this@DatingWidget))

            deny_icon.setIcon(dislike_image, 40, AppColor.contrastColor(this@DatingWidget).toInt())
            deny_button.setColoredCircleButton(AppColor.platinum(), AppColor.baseColor(this@DatingWidget))

            (findViewById(R.id.ratingBar2) as RatingView).value = 1.5f
            (findViewById(R.id.ratingBar2) as RatingView).updateColors(AppColor.baseColor(this@DatingWidget))
            // The deny and accept buttons only start the deck's 300-duration swipe animation. They
            // send no request themselves, so any link call goes through the event callback set
            // further down.
            deny_button.setOnClickListener() {
                (findViewById(R.id.swipe_deck) as SwipeDeck).swipeTopCardLeft(300)
            }

            accept_button.setOnClickListener()
            {
                (findViewById(R.id.swipe_deck) as SwipeDeck).swipeTopCardRight(300)
            }
            (findViewById(R.id.ratingBar2) as RatingView).setCallback(object: AlmanCallback<Float> {
                // The rating value f is not used: any rating moves the top card to the right, the
                // same as a like.
                override fun onAction(f: Float) {
                    (findViewById(R.id.swipe_deck) as SwipeDeck).swipeTopCardRight(300)
                }
            })
            // setup the adapter on the swipedeck
            if (adapter_backref == null) {
                // activity!! throws if the widget has no activity when the adapter is first made.
                adapter_backref = SwipeDeckAdapter(persons, activity!!)
            }
            val adapter = adapter_backref!!

            (findViewById(R.id.swipe_deck) as SwipeDeck).setAdapter(adapter)
            (findViewById(R.id.swipe_deck) as SwipeDeck).setSelection(currentPosition)
            if (type == "rating") {
                (findViewById(R.id.ratingBar2) as RatingView).visibility = View.VISIBLE
                (findViewById(R.id.bottom_buttons) as LinearLayout).visibility = View.GONE
            } else {
                (findViewById(R.id.ratingBar2) as RatingView).visibility = View.GONE
                (findViewById(R.id.bottom_buttons) as LinearLayout).visibility = View.VISIBLE
            }

            (findViewById(R.id.swipe_deck) as SwipeDeck).setEventCallback(object : SwipeDeck.SwipeEventCallback {
                // position is the index of the swiped card in the adapter. Swiping card 2 sends
                // that person's dislike_link and sets currentPosition to 3.
                override fun cardSwipedLeft(position: Int) {
                    val link = adapter.getItem(position).dislike_link
                    handleSwipeLink(link, view)
                    currentPosition = position + 1
                }

                override fun cardSwipedRight(position: Int) {
                    val link = adapter.getItem(position).like_link
                    handleSwipeLink(link, view)
                    currentPosition = position + 1
                }

                // Loads a new batch into the adapter and view captured by this configureView call.
                override fun cardsDepleted() {
                    getNewDates(adapter, view)
                }

                override fun cardActionDown() {

                }

                override fun cardActionUp() {

                }

            })


        }
    }

    /**
     * Sends a GET to the link with empty form data. On success, a dialog appears only when the
     * response has notification_message; the text "false" stands for a missing message, so a
     * message that is exactly "false" is also skipped. In the dialog, the positive button opens
     * notification_link and the negative button only closes it. On failure, the exception text is
     * shown in a snackbar for 3000 ms.
     */
    private fun handleSwipeLink(link: Link, view:View) {
        val defaultConnection = RestClient.getDefaultConnection()
        defaultConnection.get(
                link,
                FormData(),
                object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        var msg = response.getStringWithDefault("notification_message", "false")
                        var title = response.getStringWithDefault("notification_title", "false")
                        var close_button = response.getStringWithDefault("notification_close_button", "Cancel")
                        var view_matches = response.getStringWithDefault("notification_action_button", "View")
                        var open_matches = response.optLink("notification_link")
                        if (msg != "false") {
                            val a = AlertDialog.Builder(activity)
                            a.setTitle(title)
                            a.setMessage(msg)
                            a.setNegativeButton(close_button, DialogInterface.OnClickListener() { dialog, which->

                            })
                            a.setPositiveButton(view_matches, DialogInterface.OnClickListener() { dialog, which->
                                openLink(open_matches)
                            })
                            a.show()

                        }
                    }

                    override fun fail(error: Exception) {
                        Snackbar.make(view.findViewById(R.id.coordinatorHolder) as CoordinatorLayout, error.toString(), 3000).show()
                    }
                }
        )

    }

    /**
     * Builds the exclusion parameter by joining the adapter's ids with commas, so a deck holding
     * persons 4, 7 and 9 sends "4,7,9". The new persons are added only when the response has any.
     * An empty batch or a failed request shows a snackbar whose action calls getNewDates again
     * with the same adapter and view, so the user can retry as often as they like.
     */
    internal fun getNewDates(adapter: SwipeDeckAdapter, view: View) {


        val excluded = adapter.excluded.joinToString(",")

        val param = FormData()
        param.put("excluded", excluded)

        val defaultConnection = RestClient.getDefaultConnection()
        defaultConnection.get(
                batch_link,
                param,
                object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        var persons = response.getJSONObjectArray("persons")
                        if (persons.any()) {
                            // Each addItem call notifies the deck, so a batch of n persons causes
                            // n refreshes.
                            persons.map { PersonObject(it) }.forEach { adapter.addItem(it) }
                        } else {
                            Snackbar.make(view.findViewById(R.id.coordinatorHolder) as CoordinatorLayout, "Geen nieuwe matches", 3000)
                                    .setAction("Probeer opnieuw") {
                                        getNewDates(adapter, view)
                                    }
                                    .show()
                        }
                    }

                    override fun fail(error: Exception) {
                        Snackbar.make(view.findViewById(R.id.coordinatorHolder) as CoordinatorLayout, "Fout bij het laden van nieuwe matches", 3000)
                                .setAction("Probeer opnieuw") {
                                    getNewDates(adapter, view)
                                }
                                .show()
                    }
                }
        )

    }

    /**
     * Works on the widget's own view rather than the view parameter and does nothing if that view
     * is null. The width is used as given and the height is cut to 30%, so 1000 becomes 300.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        this.view?.findViewById<View>(R.id.swipe_deck)?.layoutParamsSetSize(width, (height * 0.30).toInt())
    }


    /**
     * Holds a read-only list that addItem replaces with a longer copy. Positions therefore keep
     * pointing at the same persons, and swiped cards are never removed.
     */
    class SwipeDeckAdapter(private var data:List<PersonObject>, private val activity:Activity) : BaseAdapter() {

        /**
         * Worked out again from the current list each time it is read, so it holds every person
         * the adapter has ever had, swiped or not.
         */
        val excluded: List<Int>
            get() = data.map { it.id }

        fun addItem(p: PersonObject) {
            // A new list is built because data is read-only. notifyDataSetChanged lets the deck
            // see the higher count and show the new card.
            data = data + p
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): PersonObject {
            return data[position]
        }

        /**
         * The item id is just the position, which stays stable because items are only ever added
         * at the end.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position:Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when one is given. Otherwise it inflates the item layout into
            // parent without attaching it, as BaseAdapter requires.
            val v = convertView ?: activity.layoutInflater.inflate(R.layout.dating_widget_item, parent, false)
            val personObject = data[position]

            with(v) {
                findViewById<TextView>(R.id.card_name).text = personObject.name
                findViewById<TextView>(R.id.card_name_year).text = personObject.year
                findViewById<ImageHolder>(R.id.card_image).setImage(personObject.image)
                // A tap opens the gallery with only this card's image, starting at index 0.
                setOnClickListener {
                    val item = getItem(position)
                    MediaServerUtil.openGallery(activity, listOf(item.image), 0)
                }
            }
            return v
        }
    }


}
