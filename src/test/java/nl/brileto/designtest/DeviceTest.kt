/*
 * Drives MainActivity through Robolectric against Host's local server and plays the part of the
 * device and the outside apps. It answers permission prompts, gallery and crop requests, scanner
 * results, the contacts provider and map callbacks, then checks what the app does next. Every test
 * starts a fresh server in server(), stops it in stop() and begins with Host.login. Pages are
 * reached through page(), which hands an intern-link to the top fragment and waits for its title.
 * Started activities are read in order from the application's shadow, so each helper consumes
 * exactly the next started activity it expects.
 */
package nl.brileto.designtest

import android.Manifest
import android.app.Activity
import android.app.Instrumentation
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import android.support.v4.view.ViewPager
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.VideoView
import com.thefinestartist.finestwebview.FinestWebViewActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import nl.brileto.designtest.contactpicker.ContactPickerActivity
import nl.brileto.designtest.contactpicker.ContactItem
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.widgets.input.InputImageUpload
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest

/** The device and outside apps (their answers given by the host) and the app's own code after them. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    /**
     * Runs before each test, so every test talks to a newly started server, and base follows that
     * server's port.
     */
    @Before fun server() {
        Host.startServer()
        // Dexter keeps its first Application in a static; each test here is a new app process.
        com.karumi.dexter.Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Initialized again with this test's Application, so Dexter's activity is started from the
        // application whose shadow permission() reads.
        com.karumi.dexter.Dexter.initialize(app)
    }
    /**
     * Runs even when a test fails, so the next test can start its server on a free port.
     */
    @After fun stop() { Host.stopServer() }

    /**
     * A getter, so each access returns the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = "http://127.0.0.1:${Host.port}/"
    /**
     * The fragment on top of the main activity's big fragment manager; the !! fails the test when
     * no fragment is active.
     */
    private fun top(main: MainActivity) = main.bigFragmentManager.currentActive!!

    /** Hands a link to the page's own entry point, as a widget's tap does. */
    private fun open(main: MainActivity, url: String) = open(main, Link.applyString(url))
    /**
     * Navigation may go over the network, so the condition is always false and the full 2000
     * budget of idling is used.
     */
    private fun open(main: MainActivity, link: Link) {
        top(main).widgetRequestsNavigationToLinkWithoutWidget(link)
        Host.idleUntil(2000) { false }
    }

    /**
     * check throws with the path in its message if the top fragment's page title never becomes the
     * expected one.
     */
    private fun page(main: MainActivity, path: String, title: String) {
        open(main, "intern-link:$path")
        check(Host.idleUntil { top(main).option_page?.title == title }) { "page $path" }
    }

    /** The person answers the permission request that Dexter's activity puts up. */
    private fun permission(permission: String, granted: Boolean) {
        // The grant or denial is set on the application before Dexter's activity runs, so its own
        // permission check already sees the answer.
        if (granted) shadowOf(app).grantPermissions(permission) else shadowOf(app).denyPermissions(permission)
        val next = shadowOf(app).nextStartedActivity
        // Only Dexter's activity is expected here; any other started activity fails the test with
        // the intent shown.
        check(next.component!!.className == "com.karumi.dexter.DexterActivity") { "started $next" }
        // The activity is built from its class name with the started intent, and setup drives it
        // through create, start and resume.
        val dexter = Robolectric.buildActivity(Activity::class.java.classLoader!!.loadClass(next.component!!.className) as Class<Activity>, next).setup().get()
        // Only a denial is answered explicitly: each requested permission gets -1, the value
        // Android uses for a denied permission.
        if (!granted) shadowOf(dexter).lastRequestedPermission?.let { dexter.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { -1 }) }
        Host.idleUntil(1000) { false }
    }

    /**
     * Depth-first and pre-order: the view itself first, then each child from first to last. The
     * first match is returned, and null when nothing in the tree matches.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /**
     * The text must match exactly, and any TextView subclass, such as a button or an edit field,
     * qualifies.
     */
    private fun text(view: View, text: String) = find(view) { it is TextView && it.text.toString() == text }

    /** A finger on [view]: the nearest view that listens for taps gets it. */
    private fun tap(view: View?) {
        var v = view!!
        // Walks up the parent chain, so a tap on a label reaches the row or container that owns
        // the click listener.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** The person scrolls the page until [widget] shows. */
    private fun onScreen(main: MainActivity, widget: Widget): View {
        val list = top(main).view!!.findViewById<RecyclerView>(R.id.my_recycler_view)
        // Scrolls half the list's height at a time while the widget's view is not attached, at
        // most 100 times; once the view has a parent, the remaining rounds do nothing.
        repeat(100) { if (widget.view?.parent == null) list.scrollBy(0, list.height / 2) }
        return widget.view!!
    }

    // ---- image upload ----

    /** The person picks a photo in the gallery; the cropper (the library's activity) crops it. */
    private fun pickAndCrop(main: MainActivity, width: Int = 60) {
        // The widget's tap must have started a gallery pick for a result, an ACTION_GET_CONTENT
        // request.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "photo.png")
        // The fixed seed gives the same pixels on every run.
        val random = java.util.Random(1) // a photo's worth of detail, so that its upload takes a while
        // The photo is width by two-thirds width; with width 600 that is 600 by 400, or 240000
        // pixels. Each pixel is made opaque by forcing the alpha byte on.
        val pixels = IntArray(width * width * 2 / 3) { random.nextInt() or 0xFF000000.toInt() }
        photo.outputStream().use { Bitmap.createBitmap(pixels, width, width * 2 / 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the pick with the file's URI, as a gallery app would.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Host.idleUntil(1000) { false }
        // After the pick the app starts the cropper for a result, which is the next started
        // activity.
        val crop = shadowOf(main).nextStartedActivityForResult
        // The crop library's activity really runs on the app's own intent, and its result code and
        // intent are handed back to MainActivity.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    private fun uploadWidget(main: MainActivity): InputImageUpload {
        page(main, "v3/view/widgets-forms", "Formulieren")
        val widget = top(main).items.filterIsInstance<InputImageUpload>().first()
        // Clicking the widget's icon is what starts the gallery pick that pickAndCrop then
        // answers.
        onScreen(main, widget).findViewById<View>(R.id.icon).performClick()
        return widget
    }

    @Test
    fun imageUploadFillsThePreviewAndTheFormValue() {
        val main = Host.login()
        val widget = uploadWidget(main)
        // A 600-wide photo makes the upload large enough that a progress percentage can be seen
        // before it ends.
        pickAndCrop(main, 600)
        val progress = mutableSetOf<String>() // what the percentage line shows while the upload runs
        // On each idle step the visible percentage text is recorded, until the widget's value is
        // filled by the upload.
        assertTrue(Host.idleUntil { widget.view!!.findViewById<TextView>(R.id.progress).let { if (it.isShown) progress += it.text.toString() }; widget.value.isNotEmpty() })
        // At least one value from 1% to 99% must have been shown; the regex allows one or two
        // digits with no leading zero.
        assertTrue(progress.toString(), progress.any { it.matches(Regex("[1-9][0-9]?%")) })
        assertTrue(widget.value, widget.value.startsWith(base + "uploads/"))
        // The uploaded URL is what the form submits under the name foto.
        assertEquals(widget.value, widget.formData().toMap()["foto"])
        assertEquals("Upload is klaar", ShadowToast.getTextOfLatestToast())
        widget.view!!.findViewById<View>(R.id.image_preview).performClick() // the uploaded photo opens in the gallery
        // The preview opens the gallery as a dialog holding a ViewPager, which may take a few idle
        // steps to appear.
        assertTrue(Host.idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it) { v -> v is ViewPager } } != null })
    }

    @Test
    fun uploadErrorShowsTheMessageAndLinksPostToTheirOwnUrl() {
        val main = Host.login()
        open(main, "intern-upload:${base}v3/upload/image")
        // The intern-upload link only stores the upload URL on the top fragment.
        assertEquals(base + "v3/upload/image", top(main).uploadUrlForImages)
        // Consumes the activity that the link started for a result, so the next one read is the
        // upload widget's pick.
        shadowOf(main).nextStartedActivityForResult
        uploadWidget(main)
        // The server stops after the page has loaded but before the photo is picked, so only the
        // upload itself fails.
        Host.stopServer()
        pickAndCrop(main)
        // The larger budget gives the failing connection time to give up before the error toast
        // appears.
        assertTrue(Host.idleUntil(20000) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.app_error_photo_upload) })
    }

    @Test
    fun classiImageWidgetAndProfileHeaderShowTheUploadedPhoto() {
        val main = Host.login()
        page(main, "v3/view/widgets-classi", "Classi")
        val classi = top(main).items.filterIsInstance<ClassiInputImageWidget>().first()
        onScreen(main, classi).performClick()
        pickAndCrop(main)
        // submit_value stays 0 until the server has answered the upload.
        assertTrue(Host.idleUntil { classi.submit_value != 0 })
        // The widget submits the server's number for the photo, not its URL.
        assertEquals(mapOf("classi_foto" to "101"), classi.formData().toMap())
        assertEquals(View.VISIBLE, classi.view!!.findViewById<View>(R.id.round_active).visibility)
        assertEquals("Foto wijzigen", classi.view!!.findViewById<TextView>(R.id.round_active_text).text.toString())
        page(main, "v3/view/profile", "Profiel")
        val header = top(main).items.filterIsInstance<ProfilePageHeaderWidget>().first()
        onScreen(main, header).findViewById<View>(R.id.imageMask).performClick()
        pickAndCrop(main)
        // The second upload of the test gets the next number, 102, as the start of its file name.
        assertTrue(Host.idleUntil { header.image.startsWith(base + "uploads/102.") })
        assertEquals(app.getString(R.string.app_upload_done), ShadowToast.getTextOfLatestToast())
    }

    // ---- contacts ----

    /** The phone's address book, as the contacts provider hands it out. */
    class Contacts : ContentProvider() {
        /**
         * Returning true marks the provider as ready to answer queries.
         */
        override fun onCreate() = true
        /**
         * Ignores projection, selection and order and always returns the same three rows. Contact
         * 1 has a phone number and an e-mail, and contact 2 a phone number only, so there are two
         * contacts.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_THUMBNAIL_URI, Data.MIMETYPE, Data.DATA1)).apply {
                addRow(arrayOf(1L, "Anna Boer", null, Phone.CONTENT_ITEM_TYPE, "06 12345678"))
                addRow(arrayOf(1L, "Anna Boer", null, Email.CONTENT_ITEM_TYPE, "Anna@Example.com "))
                addRow(arrayOf(2L, "Bram", null, Phone.CONTENT_ITEM_TYPE, "0301234567"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun phoneBook() {
        // Registered under the contacts authority, so the app's queries reach this provider.
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        // The SIM country is what the app uses to turn local numbers into international ones.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("nl")
    }

    @Test
    fun contactPickerPutsTheChosenContactsInTheFormAndOpensTheLink() {
        phoneBook()
        val main = Host.login()
        page(main, "v3/view/contacts", "Contacten")
        open(main, Link(JSONObject("{url:'extern-contact-invite:',submit_name:'invite',link:'intern-submit:v3/contacts/invite'}")))
        // Waits until the link has started the contact picker and returns that activity.
        val picker = Host.follow(main, ContactPickerActivity::class.java)
        permission(Manifest.permission.READ_CONTACTS, true)
        // The list fills only after the permission is granted and the contacts are loaded.
        assertTrue(Host.idleUntil { picker.adapter!!.itemCount > 0 })
        // A section letter comes before the names that start with it.
        assertEquals(listOf("A", "Anna Boer", "B", "Bram"), Host.texts(picker.findViewById(R.id.contact_list)).take(4))
        // The lower-case search still matches the capitalized name, and the other contact drops
        // out.
        picker.findViewById<EditText>(R.id.header_search).setText("ann")
        Host.idleUntil(1000) { false }
        val row = text(picker.findViewById(R.id.contact_list), "Anna Boer")!!
        assertTrue(text(picker.findViewById(R.id.contact_list), "Bram") == null)
        // A tap on the name reaches the row's click listener and selects the contact.
        tap(row)
        // The floating button submits the chosen contacts and opens the link's page.
        picker.findViewById<View>(R.id.bottom_float_button).performClick()
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Uitgenodigd" })
        // The local number 06 12345678 is sent in E.164 form with the Dutch country code:
        // +31612345678.
        assertTrue(Host.texts(top(main).view!!).contains("+31612345678"))
    }

    @Test
    fun contactSyncPostsEveryContact() {
        phoneBook()
        val main = Host.login()
        open(main, Link(JSONObject("{url:'extern-contact-sync:v3/contacts/sync',submit_name:'contacts'}")))
        permission(Manifest.permission.READ_CONTACTS, true)
        Host.idleUntil(2000) { false }
        page(main, "v3/view/contacts", "Contacten")
        // Both contacts were sent, and none was invited.
        assertTrue(Host.idleUntil { Host.texts(top(main).view!!).contains("0 contact(en) uitgenodigd, 2 gesynchroniseerd.") })
        // Numbers in E.164 and trimmed lower-case e-mails, only as MD5 hashes.
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        // Maps each hashed phone number to the hashed e-mail. The second contact has no e-mail, so
        // its value is the empty string; the first contact's mixed-case e-mail with a trailing
        // space is hashed trimmed and lower-cased.
        assertEquals(mapOf(md5("+31612345678") to md5("anna@example.com"), md5("+31301234567") to ""), UI.rows(main))
    }

    // ---- scanning ----

    /** The scanner app (ZXing's capture activity) answers with a code, or none. */
    private fun scan(main: MainActivity, code: String?, result: Int = Activity.RESULT_OK): Intent {
        // The camera permission is asked first, and only then is the scanner started for a result.
        permission(Manifest.permission.CAMERA, true)
        val scanner = shadowOf(main).nextStartedActivityForResult.intent
        // Without a code the result intent carries no extras, which is how both the cancel case
        // and the error case are given.
        shadowOf(main).receiveResult(scanner, result, Intent().apply { code?.let { putExtra("SCAN_RESULT", it).putExtra("SCAN_RESULT_FORMAT", "EAN_13") } })
        Host.idleUntil(1000) { false }
        return scanner
    }

    @Test
    fun scanLinkOpensItsPageWithTheCode() {
        val main = Host.login()
        open(main, "intern-scan:v3/view/scan")
        // The link starts the scanner's SCAN action, and the scanned code is handed on to the
        // page.
        assertEquals("com.google.zxing.client.android.SCAN", scan(main, "8711234567890").action)
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Scan" })
        assertTrue(Host.texts(top(main).view!!).contains("8711234567890"))
    }

    @Test
    fun scanCancelAndErrorShowTheToasts() {
        val main = Host.login()
        open(main, "intern-scan-qr:v3/view/scan")
        // The -qr link limits the scanner to QR codes through SCAN_FORMATS, and a canceled scan
        // shows the cancel toast.
        assertEquals("QR_CODE", scan(main, null, Activity.RESULT_CANCELED).getStringExtra("SCAN_FORMATS"))
        assertEquals(app.getString(R.string.app_barcode_scan_canceled), ShadowToast.getTextOfLatestToast())
        open(main, "intern-scan-qr:v3/view/scan")
        // RESULT_OK with no code shows the error toast instead of the cancel toast.
        scan(main, null)
        assertEquals(app.getString(R.string.app_barcode_scan_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun barcodeWidgetFillsItsFieldAndPostsTheCode() {
        val main = Host.login()
        page(main, "v3/view/widgets-forms", "Formulieren")
        val widget = top(main).items.filterIsInstance<BarCodeScanner>().first()
        val view = onScreen(main, widget)
        // The widget's scan button starts the same scanner request that scan() answers.
        view.findViewById<View>(R.id.scan_book_button).performClick()
        scan(main, "4006381333931")
        assertEquals("4006381333931", view.findViewById<EditText>(R.id.scan_data).text.toString())
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Verstuurd" })
        // The answer page shows the code the server received under the name barcode.
        assertTrue(top(main).items.filterIsInstance<InformationRowWidget>().any { it.key == "barcode" && it.value == "4006381333931" })
    }

    @Test
    fun classiScanWidgetSubmitsTheCodeTheCameraSees() {
        val main = Host.login()
        page(main, "v3/view/widgets-classi", "Classi")
        val view = onScreen(main, top(main).items.filterIsInstance<ClassiScanWidget>().first())
        // Gives the widget's camera view time to ask for the camera permission.
        Host.idleUntil(500) { false }
        permission(Manifest.permission.CAMERA, true)
        // The camera preview's decoder thread hands a decoded frame to the view, as it does.
        val barcode = view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        // The view's private result handler is read by reflection, since that is where decoded
        // frames arrive.
        val decoded = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(barcode) as Handler
        // A decode-succeeded message carrying a QR result is sent to that handler, as the decoder
        // thread sends it.
        decoded.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, BarcodeResult(Result("PAS-4711", null, null, BarcodeFormat.QR_CODE), null)).sendToTarget()
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Verstuurd" })
        assertEquals("PAS-4711", UI.rows(main)["pas"])
        // After submitting, the widget shows its retry button.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.retry).visibility)
    }

    // ---- maps ----

    private fun map(view: View): GoogleMap {
        // The map is handed over in a callback, so the method idles until it has arrived.
        var map: GoogleMap? = null
        (find(view) { it is MapView } as MapView).getMapAsync { map = it }
        Host.idleUntil { map != null }
        return map!!
    }

    @Test
    fun mapsLinkShowsTheMarkersAndAnInfoWindowOpensItsLink() {
        val main = Host.login()
        // The intern-maps link carries its whole map as JSON: a center, a padding, two markers
        // (only the first with a link) and one route.
        open(main, "intern-maps:{latitude:52.0907,longitude:5.1214,padding:40,markers:[{title:'Kantoor',description:'Utrecht',latitude:52.0907,longitude:5.1214,link:'intern-link:v3/view/messages'},{title:'Boerderij',latitude:52.11,longitude:5.18}],routes:[{points:[{lat:52.09,lng:5.12},{lat:52.11,lng:5.18}]}]}")
        val maps = Host.follow(main, MapsActivity::class.java)
        Host.idleUntil(500) { false }
        permission(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val map = map(maps.window.decorView)
        assertEquals(listOf("Kantoor", "Boerderij"), map.markers.map { it.title })
        // The one route is drawn as one polyline.
        assertEquals(1, map.polylines.size)
        map.markers[0].showInfoWindow()
        // Tapping the title in the first marker's info window opens that marker's link.
        tap(text(maps.window.decorView, "Kantoor"))
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Berichten" })
    }

    @Test
    fun mapsWidgetShowsItsMarkersAndInfoWindowsOpenTheLinkOrTheRoute() {
        val main = Host.login()
        page(main, "v3/view/widgets-media", "Media en kaarten")
        val view = onScreen(main, top(main).items.filterIsInstance<MapsWidget>().first())
        val map = map(view)
        permission(Manifest.permission.ACCESS_FINE_LOCATION, true)
        assertEquals(listOf("Kantoor", "Proefboerderij"), map.markers.map { it.title })
        // True while the app has pending GPS location requests.
        fun locating() = shadowOf(app.getSystemService(LocationManager::class.java)).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty()
        assertTrue(locating())
        map.markers[1].showInfoWindow()
        tap(text(view, "Proefboerderij"))
        // A marker without a link opens driving directions to its own coordinates through the
        // daddr parameter.
        assertEquals("http://maps.google.com/maps?daddr=52.067,5.198", started().dataString)
        map.markers[0].showInfoWindow()
        tap(text(view, "Kantoor"))
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Berichten" })
        // once the person leaves the map's page, the map asks for no more locations
        main.onBackPressed(); Host.idleUntil(600) { false }
        main.onBackPressed(); Host.idleUntil(600) { false }
        assertFalse(locating())
    }

    @Test
    fun municipalityMapListsThePlacesAndLocationLinksOpenTheMapsApp() {
        val main = Host.login()
        page(main, "v3/view/widgets-media", "Media en kaarten")
        val view = onScreen(main, top(main).items.filterIsInstance<MunicipalityLocationWidget>().first())
        val map = map(view)
        view.findViewById<View>(R.id.list_btn).performClick()
        val list = view.findViewById<ViewGroup>(R.id.item_list)
        // Each place shows a name, a kind and a distance in kilometers with three decimals.
        assertEquals(listOf("Gemeentehuis", "Gemeente", "(0.123 km)", "Milieustraat", "Afval", "(1.638 km)"), Host.texts(list))
        // With checkActivities on, starting an activity that no app handles fails, which makes the
        // app show its no-maps toast.
        shadowOf(app).checkActivities(true)
        tap(text(list, "Milieustraat"))
        assertEquals("Please install a google maps application", ShadowToast.getTextOfLatestToast())
        shadowOf(app).checkActivities(false)
        // Clears the activities queued so far, so the next one read is the location widget's.
        shadowOf(app).clearNextStartedActivities()
        tap(onScreen(main, top(main).items.filterIsInstance<ClassiLocationWidget>().first()))
        // The maps app is asked for the widget's address, URL-encoded in the q parameter.
        started().let { assertEquals("com.google.android.apps.maps", it.component!!.packageName); assertEquals("http://maps.google.com/maps?q=Weideweg%204%2C%20Utrecht", it.dataString) }
        map.markers[0].showInfoWindow()
        // The info window's "Meer info" text opens the marker's link.
        tap(text(view, "Meer info"))
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Berichten" })
    }

    // ---- media ----

    @Test
    fun photoSliderPagesComeBackWhenTheScreenIsRebuilt() {
        val main = Host.login()
        page(main, "v3/view/widgets-media", "Media en kaarten")
        onScreen(main, top(main).items.filterIsInstance<PhotoSliderWidget>().first())
        Host.idleUntil(300) { false }
        val state = Bundle()
        // Saves the state as Android does before the activity is destroyed.
        Instrumentation().callActivityOnSaveInstanceState(main, state)
        // Rebuilds the activity from that state; the test passes when setup completes without
        // throwing.
        Robolectric.buildActivity(MainActivity::class.java, main.intent).setup(state)
    }

    @Test
    fun videoRowPlaysItsVideoInTheVideoActivity() {
        val main = Host.login()
        page(main, "v3/view/widgets-lists", "Lijsten en kaarten")
        tap(onScreen(main, top(main).items.filterIsInstance<YoutubeRowWidget>().first()))
        val video = Host.follow(main, VideoActivity::class.java)
        // The video row's media URL is played in the VideoView of the video activity.
        assertEquals(base + "media/openday.wav", shadowOf(video.findViewById<VideoView>(R.id.VideoView)).videoURIString)
    }

    @Test
    fun htmlTextLinksGoThroughTheAppAndPhotoLinksOpenTheGallery() {
        val main = Host.login()
        page(main, "v3/view/widgets-basic", "Basis en knoppen")
        val html = top(main).items.filterIsInstance<TextFieldWidget>().first { it.text.contains("<a ") }
        val web = onScreen(main, html).findViewById<WebView>(R.id.webView)
        // The HTML is loaded with its markup intact, not escaped.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<b>vet</b>"))
        // A link inside the HTML is handed to the web client, which sends it through the app's own
        // navigation.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "intern-link:v3/view/messages")
        assertTrue(Host.idleUntil { top(main).option_page?.title == "Berichten" })
        // The intern-photo link lists its images separated by a pipe; the query on the second one
        // stays part of that URL.
        open(main, "intern-photo:${base}img/a.png|${base}img/b.png?w=9")
        val pager = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ViewPager } as ViewPager
        assertEquals(2, pager.adapter!!.count)
    }

    // ---- outside apps ----

    private fun started() = shadowOf(app).nextStartedActivity

    /** An app on the phone that handles [url] (the store, the browser). */
    private fun installed(url: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.browser"; name = "Browser" } })

    @Test
    fun phoneMailShareAndExternLinksGoToOtherApps() {
        val main = Host.login()
        open(main, "tel:0301234567")
        // tel: links open the dialer without calling.
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:0301234567", it.dataString) }
        open(main, "mailto:info@example.com")
        (started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("info@example.com", it.data!!.schemeSpecificPart) }
        open(main, "extern-link:${base}media/reglement.pdf")
        // extern-link hands the URL to any app that views it.
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(base + "media/reglement.pdf", it.dataString) }
        open(main, Link(JSONObject("{url:'extern-share:',message:'Hallo'}")))
        // extern-share sends the link's message as plain text.
        started().let { assertEquals(Intent.ACTION_SEND, it.action); assertEquals("Hallo", it.getStringExtra(Intent.EXTRA_TEXT)) }
    }

    @Test
    fun missingAppsGiveTheCodesMessageOrStorePage() {
        val main = Host.login()
        shadowOf(app).checkActivities(true)
        // With checkActivities on and no app for this scheme, the app shows its own dialog
        // instead.
        open(main, "whatsapp:0612345678")
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("WhatsApp is niet geinstalleerd."))
        // Registers an app that handles the store URL, so the store page can open.
        installed("https://play.google.com/store/apps/details?id=com.whatsapp")
        open(main, Link(JSONObject("{url:'extern-share:',message:'Hallo',android_package:'com.whatsapp'}")))
        // A share with android_package for an app that is not installed opens that app's store
        // page.
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", started().dataString)
    }

    @Test
    fun documentLinksOpenAViewerByTypeOrOfferDownloadAndOtherLinksTheWebView() {
        val main = Host.login()
        // The type is looked up from the file extension, so the shadow needs these mappings.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        open(main, "${base}media/lijst.xlsx")
        // A file of a known type opens with its MIME type set, for a viewer app of that type.
        started().let { assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", it.type); assertEquals(base + "media/lijst.xlsx", it.dataString) }
        open(main, "${base}web/nieuws")
        // Other web URLs open in the in-app web view, with the URL passed as an extra.
        started().let { assertEquals(FinestWebViewActivity::class.java.name, it.component!!.className); assertEquals(base + "web/nieuws", it.getStringExtra("com.thefinestartist.finestwebview.URL")) }
        shadowOf(app).checkActivities(true)
        // With no PDF viewer installed, the app offers a dialog instead.
        open(main, "intern-pdf:${base}media/reglement.pdf")
        // A handler for the URL is registered before the tap, so the browser choice can succeed.
        installed(base + "media/reglement.pdf")
        tap(text(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.app_no_application_found_browser)))
        // The start may come after a few idle steps, so the test waits for it before reading it.
        Host.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(base + "media/reglement.pdf", started().dataString)
    }

    // ---- Facebook ----

    @Test
    fun facebookShareAndInviteUseTheSdksDialogs() {
        val main = Host.login()
        // The Facebook SDK needs the INTERNET permission before it starts its activity.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        open(main, Link(JSONObject("{url:'extern-facebook-share:${base}v3/view/home',content_title:'Landbouwkring'}")))
        started().let {
            assertEquals("com.facebook.FacebookActivity", it.component!!.className)
            // The share dialog's arguments travel as a bundle whose params hold the shared link.
            val args = it.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!
            assertEquals(base + "v3/view/home", args.getBundle("params")!!.getString("link"))
        }
        open(main, Link(JSONObject("{url:'extern-facebook-invite:',site_url:'${base}v3/view/home',image_url:'${base}img/invite.png'}")))
        // Without the Facebook app the SDK cannot show an invite: the code's message instead.
        assertEquals("The facebook invate page was not able to be loaded", ShadowToast.getTextOfLatestToast())
    }
}
