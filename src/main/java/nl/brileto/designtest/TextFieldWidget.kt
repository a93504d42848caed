/*
 * Shows the "text" value as plain text in a TextView, or as HTML in a WebView when it contains <,
 * > or &, and hides whichever view is not used. The HTML first passes through fixBigImages and is
 * then prefixed with a stylesheet. That stylesheet is built once in the constructor; it removes
 * body padding and margin and applies the TextColor. Links tapped in the WebView are turned into
 * Link objects and handed to openLink instead of loading in place.
 */
package nl.brileto.designtest

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class TextFieldWidget: Widget {
    val text: String
    val stylesheet: String
    constructor(obj: JSONObject, parent: Node?): super(obj, parent) {
        text = obj.getStringWithDefault("text", "???")
        stylesheet = """
    <style>
        body {
        padding:0;
        margin:0;
            color: ${colorToHtml(colorWithName(Node.Colors.TextColor).toInt())};
        }
    </style>
    """
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.text_field_widget
    }

    fun colorToHtml(c: Int): String {
        // The mask drops the alpha byte, so 0xFF336699 becomes "#336699".
        return String.format("#%06X", c and 0xffffff);
    }

    override fun configureView(view: View) {
        if(text.contains(Regex("(?:<|>|&)"))) {
            val newtext = fixBigImages()
            view.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, stylesheet + newtext, "text/html", "utf-8", null)
            // A transparent WebView lets the background colour set on the outer view show through.
            view.findViewById<WebView>(R.id.webView).setBackgroundColor(0)
            view.findViewById<WebView>(R.id.webView).settings.defaultFontSize = 14
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
            view.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val link = Link.applyString(url)
                    openLink(link)
                    // Returning true keeps the WebView from navigating by itself.
                    return true
                }
            }

            view.findViewById<TextView>(R.id.textView).visibility = View.GONE
            view.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
            view.findViewById<WebView>(R.id.webView).visibility = View.GONE
            view.findViewById<TextView>(R.id.textView).text = text

            view.findViewById<TextView>(R.id.textView).setTextColor(colorWithName(Node.Colors.TextColor).toInt())
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
        }
    }

    // Images wider than 700 are scaled to full width and wrapped in a photo link
    private fun fixBigImages(): String {
        var newtext = text
        // Group 1 holds the src value. The lazy parts end each match at the first closing quote
        // and the next >.
        val imgRegex = Regex("""<img.*?src=['"](.*?)['"].*?/?>""")
        imgRegex.findAll(text).forEach {
            val match = it.groups[0]?.value ?: ""
            val url   = it.groups[1]?.value ?: ""
            // A missing or non-numeric width, such as "50%", becomes 0 and leaves the tag
            // unchanged, while width='800' gets replaced.
            val width = try {
                (Regex("""width=['"](.*?)['"]""").find(match)?.groups?.get(1)?.value ?: "0").toInt()
            } catch(e: NumberFormatException) {
                0
            }
            if(width > 700) {
                val newelement = "<a href='intern-photo:$url'><img src='$url' width='100%' /></a>"
                // Matches are taken from the unmodified text, and replace swaps every identical
                // copy of a tag at once.
                newtext = newtext.replace(match, newelement)
            }
        }
        return newtext
    }
}
