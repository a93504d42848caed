/*
 * Lets the user enter a barcode, either by typing it or by launching a scan, and sends it in form
 * data under a configurable field name. The constructor reads its settings from JSON, using
 * defaults where keys are absent. configureView wires the button to the scan link and keeps the
 * text field and input_value in step through a kept text watcher. onActivityResult reads a ZXing
 * scan result, writes the content into input_value and the field, then opens the optional
 * post-scan link. formData reports input_value, which is the one piece of state both typing and
 * scanning update.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.zxing.integration.android.IntentIntegrator

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.keepTextWatcher
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.removeKeptTextWatcher
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData

import org.json.JSONObject

class BarCodeScanner(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Key under which formData reports the value; it is "scan_data" when the JSON omits it.
     */
    val input_name: String
    /**
     * Current value. Typing and successful scans both write it, and formData reads it.
     */
    var input_value: String
    var button_text: String
    val scan_link: Link
    val post_scan_link: Link
    var placeholder: String
    var barcode_found_text: String

    init {
        this.input_name = obj.getStringWithDefault("input_name", "scan_data")
        this.input_value = obj.getStringWithDefault("input_value", "")
        this.button_text = obj.getStringWithDefault("input_button_text", "Scan Book")
        // May be undefined; the scan button then opens a fixed internal link instead.
        this.scan_link = obj.optLink("scan_link")
        this.barcode_found_text = obj.getStringWithDefault("barcode_found_text", "Barcode gevonden: ")
        this.post_scan_link =obj.optLink("post_scan_link")
        this.placeholder = obj.getStringWithDefault("placeholder", "Type here your barcode")
    }

    override fun viewResourceIdentifier(): Int { return R.layout.scan_widget }

    /**
     * Held so onActivityResult can show the scanned text; it stays null until configureView has
     * run.
     */
    var textField : EditText? = null

    override fun configureView(view: View) {
        view.setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<Button>(R.id.scan_book_button).let {
            it.text = button_text
            it.setOnClickListener {
                // The link is chosen on each click rather than once at setup.
                this.openLink(
                    if(scan_link.isUndefined()) {
                            Link.applyString("intern-scan:/boofasd/")
                    } else {
                        scan_link
                    })
            }
        }

        view.findViewById<EditText>(R.id.scan_data).let {
            textField = it
            it.highlightColor = this.colorWithName(Colors.TextColor).toInt()
            it.setHintTextColor(this.colorWithName(Colors.SeparatorColor).toInt())
            it.setTextColor(this.colorWithName(Colors.TextColor).toInt())
            it.background.setColorFilter(this.colorWithName(Colors.TextColor).toInt(), PorterDuff.Mode.SRC_ATOP)

            // Runs before setText and before a new watcher is kept. If it detaches the watcher
            // kept by an earlier configureView on the same view, refilling the field does not go
            // through that watcher and watchers do not pile up.
            it.removeKeptTextWatcher()
            it.setText(this.input_value)
            it.hint = this.placeholder

            it.keepTextWatcher(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Copies the whole text on every edit, so formData sees typed input without
                    // reading the view.
                    input_value = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns null for activity results that are not scanner results; the method then returns
        // false.
        val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanningResult != null) {
            // On a cancelled scan only a message is shown, and input_value keeps its old value.
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(activity, "Canceled scan", Toast.LENGTH_LONG).show()
            } else if (resultCode != Activity.RESULT_CANCELED && scanningResult.contents == null) {
                Toast.makeText(activity, "Scan error", Toast.LENGTH_LONG).show()
            } else {
                // we have a result
                val scanContent = scanningResult.contents!!

                Toast.makeText(activity, "${barcode_found_text}${scanContent}", Toast.LENGTH_LONG).show()

                // Stored directly because textField may still be null. In that case input_value
                // alone carries the scan into formData.
                this.input_value = scanContent
                this.textField?.let {
                    it.setText(scanContent)
                }

                // Opened only after the scanned value is stored.
                if(!post_scan_link.isUndefined()) {
                    this.openLink(post_scan_link)
                }
            }

            // True for every scanner result, including a cancelled scan and an error.
            return true
        }

        return false
    }

    /**
     * Always holds exactly one entry. For example, with the default name and typed "123" it holds
     * scan_data -> "123", and an empty string if nothing was entered.
     */
    override fun formData(): FormData {
        val m = FormData()

        m.put(this.input_name, this.input_value)

        return m
    }


}
