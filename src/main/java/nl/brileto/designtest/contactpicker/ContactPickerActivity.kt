/*
 * Shows the device's contacts in a searchable, letter-grouped list, lets the user select some, and
 * sends the chosen names, phone numbers and emails to a link taken from the launching intent.
 * onCreate builds the header, search bar, list and send button, then asks for the contacts
 * permission. A granted permission loads contacts on a background thread, sorts and groups them,
 * and hands them to the adapter on the UI thread. Selection changes arrive through selectItem,
 * which keeps selectedlist in sync and shows the send button only while it is non-empty.
 * submitContacts turns that list into JSON for the widget to open.
 */
package nl.brileto.designtest.contactpicker

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import eu.davidea.fastscroller.FastScroller
import eu.davidea.flexibleadapter.FlexibleAdapter

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getCountryCode
import nl.brileto.designtest.extensions.getLink
import nl.brileto.designtest.extensions.getWidget
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.IconFactory

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.getStackTraceString
import org.jetbrains.anko.onClick
import org.json.JSONArray
import org.json.JSONObject

class ContactPickerActivity: AppCompatActivity() {

    /**
     * Created in setRecyclerView; the search listener uses it with a safe call and the permission
     * callback with a non-null assertion.
     */
    var adapter: FlexibleAdapter<ContactAbstractItem>? = null
    /**
     * Read from the launching intent; when it is null every colour below falls back to a fixed
     * Color constant.
     */
    var widget: Widget? = null
    /**
     * Full sorted and grouped list, headers included; search filtering always starts from this
     * list, not from what the adapter currently shows.
     */
    var contacts: List<ContactAbstractItem> = listOf()

    /**
     * Contacts the user has ticked, with no duplicates; selectItem maintains it and submitContacts
     * reads it.
     */
    val selectedlist: MutableList<Contact> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_picker)

        widget = intent.getWidget()
        contacts = listOf<ContactAbstractItem>()
        // The four setup calls run before requestPermissions because the grant callback adds items
        // through adapter!!, which only exists once setRecyclerView has run.
        selectedlist.clear()

        setHeader()
        setSearchButton()
        setRecyclerView()
        setBottomButton()

        requestPermissions()
    }

    /**
     * This function takes care of setting up the recycler view included in the
     * contact picker.
     */
    private fun setRecyclerView() {
        val  mRecyclerView = findViewById<RecyclerView>(R.id.contact_list)
        mRecyclerView.setHasFixedSize(true)
        // Layout Manager
        val mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.setLayoutManager(mLayoutManager)

        adapter = MyFlexibleAdapter()
        mRecyclerView.setAdapter(adapter)
        // The same contrast colour drives the fast scroller here and the send button below, so
        // both match the widget's theme.
        val text_color = widget?.let { AppColor.contrastColor(it).toInt() }  ?:Color.RED

        adapter?.setFastScroller(findViewById<FastScroller>(R.id.fast_scroller), text_color)
    }

    /**
     * This function takes care of adding the float button at the bottom for submitting
     * the field selected in the contact picker
     */
    private fun setBottomButton() {
        val fab_color = widget?.let { AppColor.contrastColor(it).toInt() } ?: Color.WHITE
        findViewById<FloatingActionButton>(R.id.bottom_float_button).
                setBackgroundTintList(ColorStateList.valueOf(fab_color))
        findViewById<FloatingActionButton>(R.id.bottom_float_button).setRippleColor(fab_color)
        val icon = IconFactory.createDrawable(this,"md-send", 20, AppColor.white())
        findViewById<FloatingActionButton>(R.id.bottom_float_button).setImageDrawable(icon)
        findViewById<FloatingActionButton>(R.id.bottom_float_button).onClick {
            submitContacts()
        }
        // Starts hidden; selectItem shows it once at least one contact is selected.
        findViewById<FloatingActionButton>(R.id.bottom_float_button).hide()
    }

    /**
     * This function takes care of adding the header for the contact picker,
     * including the icon to go back.
     */
    private fun setHeader() {

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setTitle(getString(R.string.app_contact_header_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val back_button_color = widget?.let { AppColor.topBarColor(it).toInt() } ?: Color.GREEN
        val back_icon_color = widget?.let { AppColor.topBarTextColor(it).toInt() } ?: Color.WHITE

        // Set background and text color
        findViewById<RelativeLayout>(R.id.header).backgroundColor = back_button_color
        findViewById<TextView>(R.id.header_title).setTextColor(back_icon_color)

        // Set back button
        findViewById<ImageHolder>(R.id.header_icon).setIcon(
                "md-arrow-back", 20, back_icon_color)
        findViewById<ImageHolder>(R.id.header_icon).setRipple(
                AppColor.transparent(), AppColor.classi_grey)


        findViewById<ImageHolder>(R.id.header_icon).onClick {
            // The back icon works in two steps: if the search field holds text it is cleared
            // first, and only a press on an empty field leaves the screen.
            if (findViewById<EditText>(R.id.header_search).getText().any()) {
                findViewById<EditText>(R.id.header_search).setText("")
            } else {
                onBackPressed()
            }
        }
    }

    private fun setSearchButton() {

        /* Make a clear search in search bar button */
        val clear_button_drawable = IconFactory.createDrawable(this, "md-close-circle-o", 20, AppColor.classi_grey)
        val clear_search_button = findViewById<Button>(R.id.clear_search_button)
        clear_search_button.backgroundDrawable = clear_button_drawable
        // Hidden at start because the search field is empty; onTextChanged toggles it from then
        // on.
        clear_search_button.setVisibility(View.GONE)

        clear_search_button.onClick {
            findViewById<EditText>(R.id.header_search).setText("")
        }

        /*
        Give the search bar a round shape and white color.
         */
        val corners = floatArrayOf(10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f)
        val rounded_search_background = ShapeDrawable(RoundRectShape(corners, null, null))
        rounded_search_background.getPaint().setColor(AppColor.white().toInt())
        findViewById<EditText>(R.id.header_search).backgroundDrawable = rounded_search_background

        /* Trigger appropriate action on text change */
        findViewById<EditText>(R.id.header_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) { // empty
                    findViewById<Button>(R.id.clear_search_button).setVisibility(View.GONE)
                } else {
                    findViewById<Button>(R.id.clear_search_button).setVisibility(View.VISIBLE)
                }
                // A null CharSequence is passed as an empty search text, which lets filtering
                // restore the full list.
                adapter?.setSearchText(s?.toString() ?: "")
                // Filtering is posted to the field's message queue, so it runs after this listener
                // returns, using the search text set just above.
                findViewById<EditText>(R.id.header_search).post {
                    adapter?.filterItems(contacts)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * This request handles the process of asking to access the contact list.
     * It handles cases where that consents is refused.
     */
    fun requestPermissions() {

        val progress = android.app.ProgressDialog(this)
        progress.setTitle(R.string.app_contact_loading_title)
        // Every branch below dismisses this dialog: after loading, on denial, or when the
        // rationale dialog is shown.
        progress.show()

        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(
                    response: PermissionGrantedResponse) {
                // Reading the contacts provider runs off the UI thread; every view change from
                // this block goes through runOnUiThread.
                AsyncTask.execute {
                    val list = getContactList(this@ContactPickerActivity.contentResolver)
                    if (list.isEmpty()) {
                        runOnUiThread {
                            // An empty list still runs the sort and grouping below, which then
                            // yield only the trailing blank header.
                            addSnackBar(getString(R.string.app_contact_no_contacts), Snackbar.LENGTH_INDEFINITE)
                        }
                    }
                    // The first key is true for names starting with an ASCII letter; false sorts
                    // before true, so digits, symbols and accented initials come first, then all
                    // names case-insensitively. For example "3M", "bert", "Anna", "Bob" sort to
                    // "3M", "Anna", "bert", "Bob".
                    val cont_list = list.sortedWith(compareBy<Contact>(
                            { "[A-Z]".toRegex().matches(it.name.take(1).toUpperCase()) },
                            { it.name.toLowerCase() })).map { ContactItem(it, this@ContactPickerActivity) }
                    val input = categorizeItems(cont_list)
                    contacts = input
                    runOnUiThread {
                        adapter!!.addItems(0, input)
                        // The check skips dismissing the dialog when the activity was destroyed
                        // while contacts were loading.
                        if (!isDestroyed) progress.dismiss()
                    }
                }
            }

            override fun onPermissionDenied(
                    response: PermissionDeniedResponse) {
                AlmaLog.d("No permission maps")
                // Even on denial an empty selection is posted to the backend before the user is
                // told or the screen closes.
                submitNoRights()
                // A permanent denial closes the screen, since asking again cannot succeed;
                // otherwise the snackbar offers to run the whole request, dialog included, again.
                if (response.isPermanentlyDenied) {
                    Toast.makeText(this@ContactPickerActivity, R.string.app_contact_no_access, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                            R.string.app_contact_request_title, Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("Try again", View.OnClickListener {
                        requestPermissions()
                    })
                    snackbar.show()
                }
                progress.dismiss()
            }

            override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken?) {

                val alertDialog = android.support.v7.app.AlertDialog.Builder(this@ContactPickerActivity)
                        .create();
                alertDialog.setTitle(R.string.app_contact_request_title)
                alertDialog.setMessage(getString(R.string.app_contact_request_text))
                alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.app_contact_request_ok),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // The token may be null; without one the dialog only closes and the
                            // permission request is left as it is.
                            if (token != null) {
                                token.continuePermissionRequest()
                            }
                        })
                // Dismissing the dialog without the button cancels the pending request instead of
                // leaving it open.
                alertDialog.setOnCancelListener { token?.cancelPermissionRequest() }
                alertDialog.show()
                progress.dismiss()
            }
        }, Manifest.permission.READ_CONTACTS)
    }

    /**
     * The snackbar is created as indefinite and then given the requested duration in milliseconds;
     * passing Snackbar.LENGTH_INDEFINITE, as the empty-list case does, keeps it until dismissed.
     */
    fun addSnackBar(message: String, time: Int = 5000) {
        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setDuration(time)
        snackbar.show()
    }

    /*
    Apply the categories and split the list items into different categories
     */
    fun categorizeItems(sorted_input: List<ContactAbstractItem>): List<ContactAbstractItem>{
        var categorized = listOf<ContactAbstractItem>()
        var last_letter = ""
        for (item in sorted_input) {
            if (item is ContactItem) {
                val curr_letter = item.contact.name.substring(0, 1).toUpperCase()
                val letter_regex = "[A-Z]".toRegex()
                val valid_letter = letter_regex.matchEntire(curr_letter)
                val head_letter = if(valid_letter != null) curr_letter else "#"
                if(head_letter!= last_letter) {
                    categorized+=ContactHeader(head_letter)
                    last_letter = head_letter
                }
                categorized += item
            } else {
                categorized += item
            }
        }
        // A blank header always closes the list, even when the input is empty.
        categorized+= ContactHeader(" ")

        return categorized
    }

    private fun submitContacts(){
        val data = FormData()
        val progress = android.app.ProgressDialog(this)
        progress.setTitle(R.string.app_contact_sending_contacts_title)
        progress.show()

        val phoneUtil = PhoneNumberUtil.getInstance()
        val country_code = getCountryCode()


        // Each selected contact becomes one object with "nickname", a "phone" array and an "email"
        // array; the phone array keeps only numbers that parse and are valid for the device's
        // country code, rewritten in E.164 form, while numbers that fail parsing are logged and
        // dropped.
        val selected = selectedlist.map { select -> JSONObject().apply {
            this.put("nickname", select.name)
            val phone = select.phone.map { raw_number ->
                try {
                    val parse = phoneUtil.parse(raw_number, country_code)

                    if (phoneUtil.isValidNumber(parse))
                        phoneUtil.format(parse, PhoneNumberUtil.PhoneNumberFormat.E164)
                    else
                        ""
                } catch (e: NumberParseException) {
                    AlmaLog.d(raw_number)
                    AlmaLog.d(e.getStackTraceString())
                    ""
                }
            }.filter{ it.length > 0 }
            this.put("phone", JSONArray(phone))
            this.put("email", JSONArray(select.email))
        }
        }

        // The whole selection is stored as one JSON string under the field name the launching
        // intent supplies as "submit_name".
        data.put(intent.getStringExtra("submit_name"),
                JSONArray(selected).toString()  )
        val url = intent.getLink()
        url?.parameters = data
        progress.dismiss()
        // The activity closes only when a link was found; otherwise it stays open with the
        // selection intact, and the user is told.
        if (url != null) {
            widget?.openLink(url)
            finish() //Close the activity
        } else {
            addSnackBar("No backend found to link the information to")
        }
    }

    fun submitNoRights(){
        val data = FormData()
        val submit_name = intent.getStringExtra("submit_name")
        val link = intent.getLink()

        // Sends the same shape as submitContacts, an empty JSON array under the intent's submit
        // name, but posts it directly through RestClient; success and failure are both ignored.
        val selected = emptyList<JSONObject>()

        data.put(submit_name,
                JSONArray(selected).toString()  )

        RestClient.getDefaultConnection().post(link, data, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
            }
            override fun fail(error: Exception) {}
        })
    }

    fun selectItem(contact: Contact, b: Boolean) {
        if(b){
            // Re-selecting a contact already in the list only logs it, so each contact is sent at
            // most once.
            if(selectedlist.contains(contact)){
                AlmaLog.d("Duplicate insert ${contact}")
            } else {
                selectedlist.add(contact)
            }
        } else {
            selectedlist.remove(contact)
        }

        // Runs after every add or remove, so the send button is visible exactly while the
        // selection is non-empty.
        if(selectedlist.size == 0)
            findViewById<FloatingActionButton>(R.id.bottom_float_button).hide()
        else
            findViewById<FloatingActionButton>(R.id.bottom_float_button).show()


    }


}
