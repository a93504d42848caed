/*
 * Turns a JSON object into a link that describes a navigation or action target, with optional
 * display, preloading, sharing and nested-item settings read through default-giving helpers. While
 * the object is built, the "url" string is split at its first colon: the protocol part picks a
 * Types value, the rest is kept in url, and the whole string is kept in full_url. Companion
 * factories build links from bare strings, a possibly null object, or nothing, and some of them
 * overwrite type or url afterwards. A follow-up link stored in next_link_in_sequence is handed to
 * ActionHandler once by handleNextSequence and then cleared.
 */
package nl.brileto.designtest.structure

import android.app.Activity
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Kotlin runs the property initializers and the init block in declaration order, so url, full_url
 * and type keep their empty or UnknownLink placeholders until the init block at the end calls
 * setTypeWithUrl.
 */
class Link(json: JSONObject) {
    var url: String = ""
    var message = json.getStringWithDefault("message", "")
    var full_url: String = ""
    var type: Types = Types.UnknownLink
    var transition = json.getStringWithDefault("transition", "")
    var text = json.getStringWithDefault("text", "")
    var title = json.getStringWithDefault("title", "")
    var force_refresh = json.optBoolean("force_refresh", false)
    var preloading: Boolean = json.optBoolean("preloading",  false)
    var auto_clear_content: Boolean = json.optBoolean("auto_clear_content", false)
    /**
     * Stays 0 when the key is missing or is not a number.
     */
    var preloading_time:Int = json.optInt("preloading_time", 0)
    /**
     * Null when "groups" is missing or is not a JSON object.
     */
    var intern_visibilty_groups = json.optJSONObject("groups")
    var content: JSONObject? = null
    var parameters = FormData()
    /**
     * A missing key yields a readable placeholder string instead of an empty name.
     */
    val submit_name = json.getStringWithDefault("submit_name", "you_need_to_set_a_submit_name_in_the_link")
            /**
             * Holds at most one pending link, and handleNextSequence consumes it.
             */
            var next_link_in_sequence: Link? = null

    // Tab bar
    val badge = json.optInt("badge", 0)

    // Product link
    val image_url = json.getStringWithDefault("image_url", "")

    // Product
    val link_items: List<Link> = json.getJSONObjectArray("items").map { Link.apply(it) }

    // Option Link
    val site_url = json.getStringWithDefault("site_url", "")

    // Android intent link
    val filter_package = json.getStringWithDefault("android_package", "")

    // Share links
    val content_title = json.getStringWithDefault("content_title", "")
    val content_description = json.getStringWithDefault("content_description", "")

    // Multilink
    val link = if (json.has("link")) json.optLink("link") else null
    /**
     * The same "items" array also feeds link_items above, so each element is parsed twice: once as
     * a full Link and once as a titled, coloured Item.
     */
    val items = json.getJSONObjectArray("items").map { Link.Item(it) }

    /**
     * Does nothing when no follow-up link is pending, so repeated calls navigate at most once per
     * stored link.
     */
    fun handleNextSequence(
        option_widget: Widget?,
        page_fragment: PageFragment,
        activity: Activity
    ) {
        var next_link = next_link_in_sequence
        AlmaLog.d("Next link ${next_link}")
        if (next_link != null) {
            // The field is cleared before navigating, so a new follow-up link that is set during
            // the navigation call survives instead of being wiped.
            next_link_in_sequence = null
            ActionHandler.widgetRequestsNavigationToLink(option_widget, next_link, page_fragment, activity)
        }
    }

    override fun toString(): String {
        // Prints the content JSON itself when present, and "false" when it is null.
        return "Link($full_url -> Type: ${type.name}, Has-content: ${content ?: false}, Preload: ${preloading}:${preloading_time}, refresh: ${force_refresh})"
    }

    // HELPERS //

    fun isUndefined(): Boolean = equalsType(Types.UnknownLink) || equalsType(Types.NoActionLink) || (equalsType(Types.InternLink) && url.length == 0)|| (equalsType(Types.InternLink) &&  url.contains("v3/view/404", true))

    /**
     * Also false for "intern-link:" (empty resource) and for any intern-link whose resource
     * contains "v3/view/404" in any letter case.
     */
    fun isDefined(): Boolean = !isUndefined()

    fun getInfo(): String {
        return "${javaClass.toString()} $url"
    }

    fun equalsType(type: Types): Boolean {
        return this.type == type
    }

    fun setTypeWithUrl(url: String) {
        val url_pattern = "^([^:/]+):(.*)$"
        val p = Pattern.compile(url_pattern)
        val m = p.matcher(url)

        if (m.find()) {
            // For "tel:123", protocol is "tel" and resource is "123".
            val protocol = m.group(1)
            val resource = m.group(2)

            // Set the type according to the protocol
            when (protocol) {
                "intern-link" ->            type = Types.InternLink
                "intern-load" ->            type = Types.InternLoadLink
                "intern-maps" ->            type = Types.InternMapsLink
                "intern-scan" ->            type = Types.ScanLink
                "intern-scan-qr" ->         type = Types.ScanLinkQR
                "extern-map" ->             type = Types.ExternMap
                "intern-action" ->          type = Types.InternActionLink
                "intern-pdf" ->             type = Types.InternPdfLink
                "intern-tab" ->             type = Types.InternTabLink
                "intern-photo" ->           type = Types.InternPhotoLink
                "intern-popup" ->           type = Types.InternPopup
                "intern-video" ->           type = Types.InternVideoLink
                "intern-native" ->          type = Types.InternNative
                "test-loop" ->              type = Types.TestLoopLink
                "no-action" ->              type = Types.NoActionLink
                "extern-link" ->            type = Types.ExternalLink
                "intern-search" ->          type = Types.InternSearchLink
                "intern-submit" ->          type = Types.InternSubmitLink
                "intern-upload" ->          type = Types.InternUploadLink
                "mailto" ->                 type = Types.MailToLink
                "intern-widget" ->          type = Types.InternWidgetLink
                "intern-change-visibility"->type = Types.InternChangeVisibility
                "intern-update-tab-badge"-> type = Types.InternUpdateTabBadge
                "intern-sequence-link"->    type =  Types.InternSequenceLink
                "set-value"->               type =  Types.SetValueLink
                "intern-chain-submit"->     type =  Types.InternChainSubmit
                "intern-pagetab"->          type = Types.InternPageTab
                "intern-forward"->          type = Types.InternForwardLink
                "intern-inline-submit"->    type = Types.InternInlineSubmit
                "tel"->                     type = Types.TelephoneLink
                "http"->                    type = Types.WebLink
                "https"->                   type = Types.WebLink
                "intern-widget-delete"->    type = Types.InternWidgetDelete
                "extern-contact-sync"->     type = Types.ContactSyncLink
                "extern-facebook-invite"->  type = Types.ShareAppInvite
                "intern-load-more"->        type = Types.InternLoadMore
                "multi-link"->              type = Types.MultiLink
                "extern-facebook-share"->   type = Types.ShareText
                "intern-callback"->         type = Types.InternCallback
                "extern-share"->            type = Types.ExternalShareLink
                "whatsapp"->                type = Types.WhatsAppLink
                "extern-contact-invite"->   type = Types.ContactPicker
            }

            // Build the url
            this.url = resource
            // Here url is the parameter, not the property, so full_url keeps the complete string
            // with its protocol while the url property keeps only the resource.
            this.full_url = url
        } else {
            // Without a protocol (for example "/page"), url, full_url and type stay as they were,
            // which for a new link means "", "" and UnknownLink.
            AlmaLog.e(Exception("Unknown link url type '$url'"))
        }
    }

    /**
     * A protocol missing from setTypeWithUrl's when leaves type unchanged, so a new link keeps
     * UnknownLink; the default url "unknown:/" ends up this way.
     */
    enum class Types {
        TelephoneLink,
        WhatsAppLink,
        MailToLink,
        WebLink,
        ExternalLink,
        ExternalShareLink,
        InternActionLink,
        InternPdfLink,
        InternUploadLink,
        InternSubmitLink,
        InternWidgetLink,
        InternWidgetDelete,
        InternLink,
        InternPhotoLink,
        InternForwardLink,
        InternMapsLink,
        InternVideoLink,
        InternPopup,
        InternTabLink,
        InternLoadLink,
        NoActionLink,
        InternSearchLink,
        ScanLink,
        ScanLinkQR,
        InternNative,
        TestLoopLink,
        InternUpdateTabBadge,
        UnknownLink,
        InternCallback,
        MultiLink,
        SetValueLink,
        ShareText,
        ShareAppInvite,
        ExternMap,
        ContactPicker,
        ContactSyncLink,
        InternInlineSubmit,
        InternLoadMore,
        InternChainSubmit,
        InternSequenceLink,
        InternPageTab,
        InternChangeVisibility
    }

    fun shouldCloseKeyboard(): Boolean {
        // True unless the type appears in shouldNotCloseKeyboardOn.
        return shouldNotCloseKeyboardOn.all { ! this.equalsType(it) }
    }

    companion object {
        /**
         * The JSON is empty, so init parses "unknown:/" and full_url stays "unknown:/"; only type
         * and url are then replaced.
         */
        fun openImage(url: String): Link {
            val link =  Link(JSONObject())
            link.type = Types.InternPhotoLink
            link.url = url
            return link
        }

        /**
         * The type comes from the url's protocol, as for any parsed link.
         */
        fun applyString(url: String): Link {
            val o = JSONObject()
            try {
                o.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return Link(o)
        }

        /**
         * The url is still split by protocol first, so url holds only the resource; the given type
         * then replaces the parsed one.
         */
        fun applyString(url: String, type: Link.Types): Link {
            val o = JSONObject()
            try {
                o.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val link = Link(o)
            link.type = type
            return link
        }

        /**
         * A null object yields a "no-action:Null link" link, whose url is "Null link" and whose
         * type is NoActionLink.
         */
        fun apply(url_object: JSONObject?): Link {
            return url_object?.let{
                Link(it)
            } ?: kotlin.run {
                val noop = JSONObject()
                try {
                    noop.put("url", "no-action:Null link")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val link = Link(noop)
                link.type = Types.NoActionLink
                link
            }
        }

        /**
         * Init parses the default "unknown:/", so full_url stays "unknown:/" while url becomes the
         * literal "url".
         */
        fun createNoActionLink(): Link {
            val obj = JSONObject()
            val link = Link(obj)
            link.type = Types.NoActionLink
            link.url = "url"
            return link
        }
    }

    /**
     * Declared before the init block, so it already exists during construction; each Link instance
     * builds its own copy of this list.
     */
    val shouldNotCloseKeyboardOn = listOf<Link.Types>(
        Link.Types.SetValueLink,
        Link.Types.InternPopup,
        Link.Types.InternActionLink,
        Link.Types.InternWidgetLink,
        Link.Types.InternWidgetDelete,
        Link.Types.NoActionLink,
        Link.Types.InternLoadLink,
        Link.Types.TestLoopLink,
        Link.Types.UnknownLink)

    init {
        // Without a "url" key, the string "unknown:/" yields type UnknownLink, url "/" and
        // full_url "unknown:/".
        val raw_url = json.getStringWithDefault("url", "unknown:/")
        // A shorthand such as "#news" becomes "intern-link:news". Only the leading '#' is swapped;
        // any later '#' is kept.
        val url = if (raw_url.startsWith("#")) raw_url.replaceFirst("#", "intern-link:") else raw_url
        this.setTypeWithUrl(url)
        try {
            // content is set only when the key holds a non-null value; a value that is not an
            // object makes getJSONObject throw, the exception is caught, and content stays null.
            if (json.has("content") && json.isNull("content") == false) content = json.getJSONObject("content")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    // In item
    class Item(obj: JSONObject) {
        val title = obj.optString("title", "")
        /**
         * If a colour is missing, text defaults to opaque white and the background defaults to
         * opaque black.
         */
        val text_color = obj.optColor("text_color", AppColor(0xFFFFFFFF.toInt()))
        val background_color = obj.optColor("background_color", AppColor(0xFF000000.toInt()))
        val link = obj.optLink("link")

        init {
            // A link without a title takes the item's title
            if (link.title.isBlank()) link.title = title
        }
    }
}
