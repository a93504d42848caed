/*
 * Turns a tapped Link into an action by picking one private handler per link type and running it
 * with the widget, page fragment and activity packed into one DepInjection. Handlers that finish
 * their work right away call handleOnDone at the end, which lets the link move on to the next step
 * of its sequence. Handlers that send a server request, ask for a permission or change visibility
 * groups do not call it here; they pass the DepInjection to a callback object instead. Several
 * handlers read or change state on the PageFragment: option_page, sub_page, page_tabs,
 * selectedTabGroup and uploadUrlForImages.
 */
package nl.brileto.designtest

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.Toast

import com.esafirm.imagepicker.features.ImagePicker
import com.facebook.share.model.AppInviteContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.AppInviteDialog
import com.facebook.share.widget.ShareDialog
import com.karumi.dexter.Dexter
import com.thefinestartist.finestwebview.FinestWebView

import java.util.Locale

import nl.brileto.designtest.contactpicker.ContactPickerActivity
import nl.brileto.designtest.contactpicker.SyncObject
import nl.brileto.designtest.extensions.forEachKeyValue
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putWidget
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.nativemodules.mexen.DiceActivity
import nl.brileto.designtest.nativemodules.wieowie.Wieowie
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.TestHelperClass
import nl.brileto.designtest.widgets.input.InputLinkWidget

/**
 * Stateless singleton dispatcher; it holds no fields, so every call works only on the DepInjection
 * it builds.
 */
object ActionHandler {

    /**
     * Bundles the values each handler needs so handlers and their response callbacks get the same
     * set. option_widget is null when no widget is involved; some handlers check for that and skip
     * their work.
     */
    data class DepInjection(val option_widget: Widget?, val link: Link, val page_fragment: PageFragment, val activity: Activity)


    /**
     * Entry point for every link action. The when branches are checked from top to bottom and the
     * first matching type wins. A type with no branch does nothing, not even a log line.
     * InternPdfLink and WebLink share openUrlInBrowser, and ScanLink and ScanLinkQR differ only in
     * the flag passed to openInternScan.
     */
    fun widgetRequestsNavigationToLink(option_widget: Widget?, link: Link, page_fragment: PageFragment, activity: Activity)
    {

        if (AppController.is_test_app){
            AlmaLog.d("Called: " + link)
        }

        /**
         * A single instance is built here so the same references reach the handler and, through
         * it, any callback.
         */
        val dependencies = DepInjection(option_widget, link, page_fragment, activity)

        when {
            (link.equalsType(Link.Types.InternLink)) -> openInternLink(dependencies)
            (link.equalsType(Link.Types.InternSubmitLink)) -> this.openInternSubmit(dependencies)
            (link.equalsType(Link.Types.InternChainSubmit)) -> this.openInternChainSubmit(dependencies)
            (link.equalsType(Link.Types.InternWidgetLink)) -> this.openInternWidget(dependencies)
            (link.equalsType(Link.Types.InternWidgetDelete)) -> this.openInternWidgetDelete(dependencies)
            (link.equalsType(Link.Types.InternCallback)) -> this.openInternCallback(dependencies)
            (link.equalsType(Link.Types.MultiLink)) -> this.openMultiLink(dependencies)
            (link.equalsType(Link.Types.SetValueLink)) -> this.openSetValue(dependencies)
            (link.equalsType(Link.Types.InternPopup)) -> this.openInternPopup(dependencies)
            (link.equalsType(Link.Types.InternLoadLink)) -> this.openInternLoadLink(dependencies)
            (link.equalsType(Link.Types.InternLoadMore)) -> this.openInternLoadMoreLink(dependencies)
            (link.equalsType(Link.Types.InternTabLink)) -> this.openInternTab(dependencies)
            (link.equalsType(Link.Types.InternUploadLink)) -> this.openInternUpload(dependencies)
            (link.equalsType(Link.Types.InternPhotoLink)) -> this.openPhotos(dependencies)
            (link.equalsType(Link.Types.InternVideoLink)) -> this.openVideo(dependencies)
            (link.equalsType(Link.Types.InternPageTab)) -> this.openInternPageTab(dependencies)
            (link.equalsType(Link.Types.InternSequenceLink)) -> this.openInternSequenceLink(dependencies)

            (link.equalsType(Link.Types.InternMapsLink)) -> this.openInternMaps(dependencies)
            (link.equalsType(Link.Types.InternSearchLink)) -> this.openInternSearch(dependencies)
            (link.equalsType(Link.Types.InternForwardLink)) -> openInternForward(dependencies)
            (link.equalsType(Link.Types.InternPdfLink)) -> this.openUrlInBrowser(dependencies)
            (link.equalsType(Link.Types.WebLink)) -> this.openUrlInBrowser(dependencies)
            (link.equalsType(Link.Types.ExternalLink)) -> this.openExtenalLink(dependencies)
            (link.equalsType(Link.Types.ExternalShareLink)) -> this.openShareLink(dependencies)
            (link.equalsType(Link.Types.InternActionLink)) -> this.openInternAction(dependencies)
            (link.equalsType(Link.Types.InternInlineSubmit)) -> this.openInternInlineSubmit(dependencies)
            (link.equalsType(Link.Types.InternNative)) -> this.openInternNative(dependencies)
            (link.equalsType(Link.Types.ContactPicker)) -> this.openContactPicker(dependencies)
            (link.equalsType(Link.Types.ContactSyncLink)) -> this.openContactSyncLink(dependencies)
            (link.equalsType(Link.Types.ShareAppInvite)) -> this.openInternFacebookAppInvite(dependencies)
            (link.equalsType(Link.Types.ShareText)) -> this.openInternFacebookShare(dependencies)
            (link.equalsType(Link.Types.ScanLink)) -> openInternScan(dependencies, false)
            (link.equalsType(Link.Types.ScanLinkQR)) -> openInternScan(dependencies, true)

            (link.equalsType(Link.Types.MailToLink)) -> openMail(dependencies)
            (link.equalsType(Link.Types.WhatsAppLink)) -> openWhatsApp(dependencies)
            (link.equalsType(Link.Types.TelephoneLink)) -> openPhone(dependencies)
            (link.equalsType(Link.Types.InternUpdateTabBadge)) -> updateTabBadge(dependencies)
            (link.equalsType(Link.Types.InternChangeVisibility)) -> openInternChangeVisibilty(dependencies)

            (link.equalsType(Link.Types.ExternMap)) -> this.openExternalMap(dependencies)
            // Debugging
            (link.equalsType(Link.Types.TestLoopLink)) -> TestHelperClass.openTestLoop(dependencies)

            (link.equalsType(Link.Types.NoActionLink)) -> AlmaLog.d("No action to: " + link.url)
            (link.equalsType(Link.Types.UnknownLink)) -> AlmaLog.e("Unrecognized link: '" + link + "'")
        }
    }

    /**
     * Continues a link sequence once an action is done. How the next link is chosen and run is
     * decided by Link.handleNextSequence; for a sequence link it starts from the
     * next_link_in_sequence that openInternSequenceLink set.
     */
    fun handleOnDone(dep: DepInjection)
    {
            dep.link.handleNextSequence(dep.option_widget, dep.page_fragment, dep.activity)
    }

    private fun openInternPageTab(dep: DepInjection)
    {
        // The url holds the in-page tab index. It is converted by saveTransformToInt with 0 passed
        // as its argument.
        val switch_tab = dep.link.url.saveTransformToInt(0)
        dep.page_fragment.openInPageTab(switch_tab)
        handleOnDone(dep)
    }

    /**
     * Chains link_items into a linked list through next_link_in_sequence and hangs that list on
     * the origin link. handleOnDone then hands the origin to Link.handleNextSequence, which walks
     * the chain. For items [A, B, C] the result is origin → A → B → C, and C.next is null. Any
     * next_link_in_sequence already set on the items or the origin is overwritten.
     */
    private fun openInternSequenceLink(dep: DepInjection)
    {
        val origin_link = dep.link

        // getOrNull returns null past the end, so the last item always ends the chain.
        origin_link.link_items.forEachIndexed { index, link ->
            link.next_link_in_sequence = origin_link.link_items.getOrNull(index + 1)

            AlmaLog.d(index.toString() + " assemble link " + link.full_url + " -> " + link.next_link_in_sequence?.full_url)
        }

        // Null when link_items is empty; that case is replaced by a no-action link below so the
        // origin always has a successor.
        val link = origin_link.link_items.firstOrNull()

        // Logs the assembled chain of links in the sequence
        fun recurprint(current: Link, depth: Int = 0) {
            // Each step adds one dash, so origin → A → B logs " origin", "- A" and "-- B".
            // Recursion stops at the first null successor.
            AlmaLog.d("-".repeat(depth) + " " + current.full_url)
            current.next_link_in_sequence?.let { recurprint(it, depth + 1) }
        }

        // Handle a sequences thats empty
        origin_link.next_link_in_sequence = link ?: Link.createNoActionLink()

        // Runs after the origin is linked, so the log shows the whole chain starting at the
        // origin.
        recurprint(origin_link)
        handleOnDone(dep)
    }

    /**
     * Applies each entry of intern_visibilty_groups to the current option_page through
     * VisibilityGroupCallback. Nothing happens when no option_page is loaded. handleOnDone is not
     * called here; dep is handed to the callback.
     */
    private fun openInternChangeVisibilty(dep: DepInjection)
    {
        val link = dep.link
        val page_fragment = dep.page_fragment
        val page = page_fragment.option_page

        page?.let {
            link.intern_visibilty_groups.forEachKeyValue(VisibilityGroupCallback(page, page_fragment, dep))
        }
    }


    /**
     * Loads the link's content into the popup fragment and opens the popup. This works only on
     * MainActivity; on any other activity the method does nothing, and handleOnDone is not called
     * either.
     */
    private fun openInternPopup(dep: DepInjection) {
        val link = dep.link

        val activity = dep.activity
        val page_fragment = dep.page_fragment


        if (activity is MainActivity) {
            val link_callback = PopupLinkCallback(activity)

            // The popup is based on the sub-page when one is open (an in-page tab), otherwise on
            // the main page.
            val basepage = page_fragment.sub_page ?: page_fragment.option_page

            var popover = activity.findViewById(nl.brileto.landbouwkring.R.id.popover) as FrameLayout
            // Two identical white stops give the popover a plain white background.
            popover.setGradientBackground(listOf(Color.WHITE, Color.WHITE), listOf(0.0f, 1.0f), 20f)

            var root_holder = activity.findViewById(nl.brileto.landbouwkring.R.id.popupfragment) as LightPageFragment
            root_holder.setLinkCallback(link_callback)
            root_holder.attachPageFragment(page_fragment)

            // Set before loadLink so the callback is in place by the time the loaded JSON is
            // delivered.
            root_holder.onJsonLoaded = PopupContentCallback(activity, link_callback, basepage, page_fragment)

            root_holder.loadLink(link, activity, basepage)

            // The popup opens right after the load starts, not when it finishes, and handleOnDone
            // follows at once.
            activity.openPopup()
            handleOnDone(dep)
        }

    }

    /**
     * Posts the page's form data plus the link parameters, showing a blocking spinner titled with
     * link.text. The dialog is handed to InlineSubmitCallback; nothing in this method dismisses
     * it.
     */
    private fun openInternInlineSubmit(dep: DepInjection) {
        val link = dep.link

        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val dialog = ProgressDialog(activity)
        // to set notification spinner
        dialog.setIndeterminate(true)
        dialog.setMessage(link.text)
        // to make this dialog not cancelable
        dialog.setCancelable(false)
        // disable outer touch
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()


        val arguments = FormData()

        val page = page_fragment.option_page
        val subpage = page_fragment.sub_page

        // Only one source is used: the sub-page when present, otherwise the main page.
        // openInternChainSubmit, by contrast, collects both.
        if(subpage != null){
            AlmaLog.d("from subpage")
            arguments.putAll(subpage.formData())
        } else {
            if(page != null){
                AlmaLog.d("from page")
                arguments.putAll(page.formData())
            } else {

                AlmaLog.e("No page found to get formdata from")
            }
        }

        AlmaLog.d("Parameters: " + arguments)

        // Link parameters are added after the page data. openInternSubmit uses the reverse order.
        arguments.putAll(link.parameters)

        RestClient.getDefaultConnection().post(link, arguments, InlineSubmitCallback(activity, dialog, page_fragment, dep))
    }

    /**
     * The url is the tab index and must parse with toInt. A badge of 3 shows "3", while a badge of
     * 0 or less sends an empty string. On other activities only handleOnDone runs.
     */
    private fun updateTabBadge(dep: DepInjection)
    {
        val link = dep.link
        val activity = dep.activity
        if (activity is MainActivity) {
            var value = if (dep.link.badge > 0) link.badge.toString() else ""
            activity.setTabBadge(link.url.toInt(), value )
        }
        handleOnDone(dep)
    }

    /**
     * Shows a choice dialog whose items are the link's sub-links. Each sub-link's title is set to
     * its item title first, which changes the shared Link objects.
     */
    private fun openMultiLink(dep: DepInjection) {

        val link = dep.link
        val activity = dep.activity
        val option_widget = dep.option_widget

        val items = mutableListOf<Dialogmaker.DialogItems>()
        link.items.forEach {
            val new_link = it.link
            new_link.title = it.title
            items.add(Dialogmaker.DialogItems(it.title, new_link))
        }

        // The safe cast yields null for any widget that is not an InputLinkWidget, and for a null
        // widget, so the dialog then starts with an empty current value.
        val old_value = (option_widget as? InputLinkWidget)?.value ?: ""

        // Without a widget no dialog is shown. In both cases handleOnDone runs right after this,
        // without waiting for the user's choice.
        if (option_widget != null) {
            Dialogmaker(option_widget, items, link.title, old_value, activity).show()
        }
        handleOnDone(dep)
    }

    /**
     * Writes the url as the widget's value and shows the title, or the url when the title is
     * blank. For example, title "" and url "nl" give updateValue("nl", "nl"). Without a widget
     * only handleOnDone runs.
     */
    private fun openSetValue(dep: DepInjection) {
        val link = dep.link
        val option_widget = dep.option_widget

        option_widget?.let {
            val title = if (!link.title.isBlank()) link.title else link.url
            option_widget.updateValue(title, link.url)
        }
        handleOnDone(dep)
    }

    /**
     * Sends a GET with the main page's form data and handles the reply in
     * LoadLinkResponseCallback. handleOnDone is left to that callback path. Without a loaded
     * option_page only an error is logged.
     */
    private fun openInternLoadLink(dep:DepInjection) {

        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val page = page_fragment.option_page

        if (page != null) {


            RestClient.getDefaultConnection().get(link, page_fragment.option_page?.formData() ?: FormData(), LoadLinkResponseCallback(page_fragment, dep, activity))

        } else {
            AlmaLog.e("No page available for intern load link")
        }

    }

    /**
     * Same request flow as openInternLoadLink, but the reply goes to LoadMoreLinkResponseCallback.
     */
    private fun openInternLoadMoreLink(dep:DepInjection) {

        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val page = page_fragment.option_page

        if (page != null) {


            RestClient.getDefaultConnection().get(link, page_fragment.option_page?.formData() ?: FormData(), LoadMoreLinkResponseCallback(page_fragment, dep, activity))

        } else {
            AlmaLog.e("No page available for intern load link")
        }

    }

    /**
     * Asks for the camera permission through Dexter. The listener gets is_qrcode and dep, so the
     * scan and any continuation happen there.
     */
    private fun openInternScan(dep: DepInjection, is_qrcode: Boolean) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        Dexter.checkPermission(InternScanPermissionListener(page_fragment, is_qrcode, activity, link, dep), Manifest.permission.CAMERA)

    }

    /**
     * Replaces what is currently shown with the forwarded link.
     */
    private fun openInternForward(dep: DepInjection) {

        val link = dep.link
        val page_fragment = dep.page_fragment

        // A non-null sub_page means an in-page tab is shown. Only that tab's link is swapped, and
        // the tab is reopened. For tabs [T0, T1, T2] with tab 1 selected, the result is [T0, link,
        // T2] and openInPageTab(1) runs.
        if (page_fragment.sub_page != null) {

            // There is a base page, this means we are in a in page tab so this tab should get the new link and then reloaded
            val sipt = page_fragment.selectedInPageTabTab
            val page_tabs = page_fragment.page_tabs

            val destination = mutableListOf<Link>()
            page_tabs.forEachIndexed { index, item ->
                destination.add(if (sipt == index) link else item)
            }

            page_fragment.page_tabs = destination
            page_fragment.openInPageTab(sipt)

        } else {
            // Without an in-page tab the whole fragment is retargeted. Old widgets are removed
            // before loadPage so they do not stay on screen next to the new page.
            page_fragment.link = link
            page_fragment.removeOldWidgets()
            page_fragment.loadPage(link, false)
        }
        handleOnDone(dep)
    }

    /**
     * Hands the url to whichever app handles ACTION_VIEW for it.
     */
    private fun openExtenalLink(dep: DepInjection) {
        val link = dep.link

        val activity = dep.activity

        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(link.url)
        activity.startActivity(i)
        handleOnDone(dep)
    }

    private fun openInternFacebookAppInvite(dep: DepInjection) {

        val link = dep.link
        val activity = dep.activity

        val appLinkUrl = link.site_url
        val previewImageUrl = link.image_url

        // The invite is shown only when the Facebook SDK reports it can show the dialog; otherwise
        // a toast is shown. handleOnDone runs in both cases.
        if (AppInviteDialog.canShow()) {
            val content = AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build()
            AppInviteDialog.show(activity, content)
        } else {
            Toast.makeText(activity, "The facebook invate page was not able to be loaded", Toast.LENGTH_LONG).show()
        }
        handleOnDone(dep)
    }

    /**
     * Builds the share content from only the fields that are non-empty, so missing fields are left
     * unset on the builder. AUTOMATIC mode lets the SDK pick how the dialog is presented.
     */
    private fun openInternFacebookShare(dep: DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment

        var content = ShareLinkContent.Builder()

        if (!link.image_url.isNullOrEmpty()) {
            content = content.setImageUrl(Uri.parse(link.image_url))
        }

        if (!link.url.isNullOrEmpty()) {
            content = content.setContentUrl(Uri.parse(link.url))
        }

        if (!link.content_title.isNullOrEmpty()) {
            content = content.setContentTitle(link.content_title)
        }

        if (!link.content_description.isNullOrEmpty()) {
            content = content.setContentDescription(link.content_description)
        }

        val shareDialog = ShareDialog(page_fragment)
        shareDialog.show(content.build(), ShareDialog.Mode.AUTOMATIC)
        handleOnDone(dep)
    }

    /**
     * Shares link.message as plain text. When filter_package is set, only that app may receive it.
     */
    private fun openShareLink(dep: DepInjection) {

        val link = dep.link

        val activity = dep.activity

        val page_fragment = dep.page_fragment


        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, link.message)
        sendIntent.type = "text/plain"

        if(!link.filter_package.isBlank()) {
            sendIntent.`package` =link.filter_package
        }

        try {

            activity.startActivity(sendIntent)
        } catch (ex: android.content.ActivityNotFoundException) {

            if(!link.filter_package.isBlank()) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link.filter_package)))
                } catch (ex: android.content.ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link.filter_package)))
                }

            } else {
                val string = activity.getString(R.string.app_no_application_found_title)
                page_fragment.showErrorDialogFromString(string)
            }
        }
        handleOnDone(dep)
    }

    /**
     * The url names a built-in screen, either "wieowie" or "mexen". Any other value starts
     * nothing, but handleOnDone still runs.
     */
    private fun openInternNative(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        if (link.url == "wieowie") {
            val intent = Intent(activity, Wieowie::class.java)
            activity.startActivity(intent)
        } else if (link.url == "mexen") {
            val intent = Intent(activity, DiceActivity::class.java)
            activity.startActivity(intent)
        }
        handleOnDone(dep)
    }

    /**
     * Starts the contact picker with the submit name, the follow-up link (or a no-action link when
     * none is set) and the widget as extras. option_widget must be non-null here; the !! throws
     * otherwise.
     */
    private fun openContactPicker(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val option_widget = dep.option_widget

        val intent = Intent(activity, ContactPickerActivity::class.java)

        intent.putExtra("submit_name", link.submit_name)
        intent.putLink(link.link ?: Link.createNoActionLink())
        intent.putWidget(option_widget!!)

        activity.startActivity(intent)
        handleOnDone(dep)

    }

    private fun openContactSyncLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        // A new SyncObject is created for every call.
        SyncObject().run(activity, link)
        handleOnDone(dep)
    }

    /**
     * Pushes a new PageFragment for the link onto the MainActivity fragment stack. The link
     * travels in the arguments bundle. A transition of "bottom" slides the page up, and any other
     * value fades it in. On other activities only an error is logged, but handleOnDone still runs.
     */
    private fun openInternLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        if (activity is MainActivity) {

            val pf = PageFragment.newInstance(activity)

            val args = Bundle()
            args.putLink(link)
            pf.arguments = args

            val animation = if (link.transition =="bottom"){
                BigFragmentManager.Animation.SLIDE_BOTTOM
            } else {
                BigFragmentManager.Animation.FADE
            }
            activity.bigFragmentManager.push(pf, animation)
        } else {
            AlmaLog.e("Intern link not on the MainActivity")
        }
        handleOnDone(dep)
    }

    /**
     * Posts the widget's own form data, not the page's, and hands the reply to
     * InternCallbackResponse. Without a widget only an error is logged.
     */
    private fun openInternCallback(dep: DepInjection) {

        val link = dep.link
        val page_fragment = dep.page_fragment
        val option_widget = dep.option_widget

        if (option_widget != null) {
            RestClient.getDefaultConnection().post(link, option_widget.formData(), InternCallbackResponse(option_widget, page_fragment, dep))
        } else {
            AlmaLog.e("openInternCallback without a widget")
        }

    }

    /**
     * The spinner is shown before the widget check, so the null branch has to dismiss it. On
     * success the dialog is handed to InternWidgetResponseCallback.
     */
    private fun openInternWidget(dep: DepInjection) {
        // Link for sending widgets to the server to select a certain type for a widget,
        // And then returning the new widget
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment
        val option_widget = dep.option_widget

        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_loading))

        if (option_widget != null) {
            RestClient.getDefaultConnection().post(link, option_widget.formData(), InternWidgetResponseCallback(option_widget, dialog, page_fragment, activity, dep))
        } else {
            dialog.dismiss()
            AlmaLog.e("openInternWidget without a widget")
        }
    }

    /**
     * Removes the widget from the screen at once, then sends a DELETE with no parameters. Nothing
     * happens unless the widget's parent is a WidgetGroup.
     */
    private fun openInternWidgetDelete(dep: DepInjection) {

        val link = dep.link
        val activity = dep.activity

        val page_fragment = dep.page_fragment
        val option_widget = dep.option_widget

        val widget_parent = option_widget!!.parent

        if (widget_parent is WidgetGroup) {

            val sp = page_fragment.sub_page
            val op = page_fragment.option_page

            AlmaLog.d("Deleting widget " + option_widget.widgetType + " " + option_widget.uuid)

            // The sub-page is used when present; its block always returns a list, so the option
            // page is skipped. The page whose groups were changed is applied again right away. r
            // holds what each group's deleteWidget returned, one entry per group.
            val r = sp?.run {
                val list = groups.map { group -> group.deleteWidget(option_widget) }
                page_fragment.applyPartialPage(this)
                list
            } ?: op?.run {
                val list = groups.map { group -> group.deleteWidget(option_widget) }
                page_fragment.applyPage(this)
                list
            } ?: emptyList()


            // The per-group results travel to DeleteWidgetResponse inside ResetWidgetsAction.
            val resetWidgets = ResetWidgetsAction(page_fragment, r)

            val params = FormData()

            RestClient.getDefaultConnection().delete(link, params, DeleteWidgetResponse(page_fragment, resetWidgets, activity, dep))

        } else {
            AlmaLog.d("No widget group found")
        }
    }

    /**
     * Collects form data from both the main page and the sub-page, then the link parameters, in
     * that order. It posts them with a submit spinner, and the spinner and link go to
     * ChainSubmitResponse.
     */
    private fun openInternChainSubmit(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_submit_form))

        var params = FormData()

        page_fragment.option_page?.let {
            params.putAll(it.formData())
        }

        page_fragment.sub_page?.let {
            params.putAll(it.formData())
        }

        params.putAll(link.parameters)

        RestClient.getDefaultConnection().post(link, params, ChainSubmitResponse(activity, page_fragment, link, dialog, dep))
    }

    /**
     * Link parameters are added first, then the form data of the sub-page, or of the main page
     * when there is no sub-page. The spinner is handed to SubmitResponseCallback.
     */
    private fun openInternSubmit(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_submit_form))

        val params = FormData()

        params.putAll(link.parameters)

        val page = page_fragment.option_page
        val subpage = page_fragment.sub_page

        if(subpage != null){
            AlmaLog.d("from subpage")
            params.putAll(subpage.formData())
        } else {
            if(page != null){
                AlmaLog.d("from page")
                params.putAll(page.formData())
            } else {

                AlmaLog.e("No page found to get formdata from")
            }
        }

        RestClient.getDefaultConnection().post(link, params, SubmitResponseCallback(dialog, page_fragment, activity, dep))
    }

    /**
     * Same as openInternLink except that the transition is always a fade.
     */
    private fun openInternSearch(dep: DepInjection) {

        val link = dep.link

        val activity = dep.activity

        if (activity is MainActivity) {

            val pf = PageFragment.newInstance(activity)

            val args = Bundle()
            args.putLink(link)
            pf.arguments = args

            activity.bigFragmentManager.push(pf, BigFragmentManager.Animation.FADE)
        } else {
            AlmaLog.e("Intern link not on the MainActivity")
        }
        handleOnDone(dep)

    }

    /**
     * The url is a command name. Every branch, including logout and unknown commands, ends in
     * handleOnDone.
     */
    private fun openInternAction(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        if (link.url == "logout") {
            SessionManager.getInstance().forgetSession()
            val intent = Intent(activity, LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes all existing activities, so the login
            // screen becomes the only one and back cannot return to the session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
            activity.startActivity(intent)
        } else if (link.url == "update") {

            // This package name is used to open the app's store page when the user confirms the
            // update dialog.
            val appPackageName = "nl.brileto.landbouwkring"

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.app_outdated_app_title))
                    .setMessage(activity.getString(R.string.app_outdated_app_text))
                    .setNegativeButton(activity.getString(R.string.app_alert_deny_text), null)
                    .setPositiveButton(activity.getString(R.string.app_alert_confirm_text),
                            UpdateClickListener(activity,appPackageName))
            val dialog = builder.create()
            dialog.show()

        } else if (link.url == "back") {
            activity.onBackPressed()
        } else if (link.url == "stack-close") {

            if (activity is MainActivity) {
                activity.bigFragmentManager.closeStack()
            }

        } else if (link.url == "popup-close") {

            if (activity is MainActivity) {
                activity.closePopup()
            }

        } else if (link.url == "refresh") {

            page_fragment.refreshPage()

        } else if (link.url == "scroll-to-top"){
            // Scroll once the activity is available
            page_fragment.onActivityAvailable(ScrollToTopCallback)
        } else if (link.url == "slow-back") {

            // Handler() binds to the current thread's looper, and the back press runs there after
            // 800 ms.
            val handler = Handler()
            handler.postDelayed(SlowBackRunnable(activity), 800L)
        } else if (link.url.startsWith("opentab_", true)) {

            // For "opentab_2" the group index becomes 2. Anything that fails to parse is logged
            // and falls back to 0.
            val parseInt = try { Integer.parseInt(link.url.replace("opentab_", "")) } catch (exc: Exception) { AlmaLog.e(exc); 0 }

            page_fragment.selectedTabGroup = parseInt

            val page = page_fragment.option_page
            if (page != null) {
                // The page is applied again so that the newly selected tab group is shown. Without
                // a loaded page an error dialog is shown instead.
                page_fragment.applyPage(page)
            } else {
                val string = activity.getString(R.string.app_error_data_not_loaded)
                page_fragment.showErrorDialogFromString(string)
            }

        } else if (link.url.startsWith("gotogroup_", true)) {

            val group_name = link.url.replace("gotogroup_", "")

            val handler = Handler()

            // Posted rather than run directly, so the group is looked up after the current message
            // has finished.
            handler.post(GroupRunnable(page_fragment, group_name))

        } else {
            // Any other command is reported to the user by name.
            val string = "Action Link type ${link.url} not implemented"
            page_fragment.showErrorDialogFromString(string)
        }
        handleOnDone(dep)


    }



    /**
     * The map identifier is passed as the url. The activity itself is stored in MessageBus, and
     * only the value that put returns goes into the intent.
     */
    private fun openInternMaps(dep: DepInjection){
        val link = dep.link

        val activity = dep.activity
        val intent = Intent(activity, MapsActivity::class.java)
        intent.putExtra("map", link.url)
        intent.putExtra("parent_activity", MessageBus.get().put(activity))
        activity.startActivity(intent)
        handleOnDone(dep)
    }





    private fun openVideo(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val intent = Intent(activity, VideoActivity::class.java)
        // Playback always starts at position 0.
        intent.putExtra("position", 0)
        intent.putExtra("url", link.url)
        activity.startActivity(intent)
        handleOnDone(dep)
    }

    private fun openPhotos(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        // Several sources are joined by "|" in the url; for example "a.jpg|b.jpg" gives two
        // entries for the gallery.
        val server_sources = link.url.split("|")

        MediaServerUtil.openGallery(activity, server_sources)
        handleOnDone(dep)
    }

    /**
     * Opens a single-image picker from the fragment. The result comes back to the fragment with
     * REQUEST_CODE_PICKER.
     */
    private fun openInternUpload(dep: DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment
        ImagePicker.create(page_fragment) // Activity or Fragment
                .returnAfterFirst(true) // set whether pick or camera action should return immediate result or not. For pick image only work on single mode
                .folderMode(true) // set folder mode (false by default)
                .limit(1) // Set the maximum item of single mode
                .start(PageFragment.REQUEST_CODE_PICKER)

        // The upload target is kept on the fragment for when the picked image comes back. For
        // example, "intern-upload:/api/img" stores "/api/img".
        page_fragment.uploadUrlForImages = link.full_url.removePrefix("intern-upload:")
        handleOnDone(dep)
    }

    private fun openInternTab(dep: DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment
        // A url that is not a number selects tab 0. The switch is deferred until the fragment has
        // an activity.
        val int_zero = try { Integer.parseInt(link.url) } catch (exc: Exception) { 0 }

        page_fragment.onActivityAvailable(OpenTabCallback(int_zero))
        handleOnDone(dep)
    }


    private fun openMail(dep: DepInjection) {

        val link = dep.link

        val activity = dep.activity
        // The url is used as the recipient address, and a chooser lets the user pick the mail app.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", link.url, null))
        activity.startActivity(Intent.createChooser(intent, "Stuur mail"))
        handleOnDone(dep)
    }

    private fun openWhatsApp(dep: DepInjection) {

        val link = dep.link

        val activity = dep.activity

        val page_fragment = dep.page_fragment

        val intent = Intent(Intent.ACTION_SEND)


        intent.data = Uri.fromParts("whatsapp", "//send?abid=" + link.url, null)
        intent.type = "text/plain"
        // Restricted to the WhatsApp package, so when it is not installed startActivity throws and
        // an error dialog is shown instead.
        intent.`package` = "com.whatsapp"
        try {
            activity.startActivity(intent)
        } catch (exc: ActivityNotFoundException) {
            page_fragment.showErrorDialogFromString("WhatsApp is niet geinstalleerd.")
        }

        handleOnDone(dep)
    }

    private fun openPhone(dep: DepInjection) {
        val link = dep.link

        val activity = dep.activity

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", link.url, null))
        activity.startActivity(intent)

        handleOnDone(dep)
    }

    private fun openExternalMap(dep: DepInjection) {
        val link = dep.link

        val activity = dep.activity

        // The url is encoded as the search query, so "Main St 1" becomes "q=Main%20St%201".
        val uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=%s", Uri.encode(link.url))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Tries the Google Maps app first. When it is missing, the same URI goes to any viewer,
        // and only when none exists is a toast shown.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val unrestrictedIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                activity.startActivity(unrestrictedIntent)
            } catch (innerEx: ActivityNotFoundException) {
                Toast.makeText(activity, "Please install a google maps application", Toast.LENGTH_LONG).show()
            }

        }
        handleOnDone(dep)

    }


    /**
     * Office and PDF files open in an external app by MIME type, with a help dialog when no app
     * can take them. Everything else opens in the in-app FinestWebView.
     */
    private fun openUrlInBrowser(dep: DepInjection) {

        val link = dep.link
        val activity = dep.activity

        // Strips the "intern-pdf:" marker, case-insensitively, so only the real address is parsed.
        val full_url = link.full_url.replace("intern-pdf:", "", true)
        val url = Uri.parse(full_url)

        // Find existing application to open url
        val extension: String? = if (link.equalsType(Link.Types.InternPdfLink)) {
            "pdf"
        } else {
            MimeTypeMap.getFileExtensionFromUrl(url.toString())
        }

        if (extension != null && extension in listOf("doc", "pdf", "xls", "docx", "xlsx")) {

            try {
                // openExternalActionByMimeType lets ActivityNotFoundException through, and it is
                // caught here to show the fallback dialog.
                openExternalActionByMimeType(dep, extension, url)
            } catch (e: ActivityNotFoundException) {
                openExternalApplicationFallback(dep, url)
            }
        } else {
            FinestWebView.Builder(activity).show(link.full_url)
        }
        handleOnDone(dep)
    }

    /**
     * Offers three choices when no app can open the file: download it, open it in a browser, or
     * cancel. The first two are handled by their click listeners with the same url.
     */
    private fun openExternalApplicationFallback(dep: DepInjection, url: Uri) {

        val activity = dep.activity

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.app_no_application_found_title)
        builder.setMessage(R.string.app_no_application_found_description)

        builder.setNeutralButton(R.string.app_no_application_found_download, DownloadClickListener(url, activity))
        builder.setPositiveButton(R.string.app_no_application_found_browser, BrowserClickListener(url, activity))

        builder.setNegativeButton(R.string.app_no_application_found_cancel, null)
        builder.show()
    }

    private fun openExternalActionByMimeType(dep: DepInjection, extension: String, url: Uri) {

        val activity = dep.activity

        // Maps the extension to its MIME type, so the intent only reaches apps that declare that
        // document type.
        val mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        println("mimetype: $extension -> $mimetype")

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(url, mimetype)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Throws ActivityNotFoundException when no app matches, and openUrlInBrowser catches it.
        activity.startActivity(intent)
    }

}
