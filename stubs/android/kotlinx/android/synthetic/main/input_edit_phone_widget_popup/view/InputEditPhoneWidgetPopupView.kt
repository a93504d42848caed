// Stands in for the view accessors that the Kotlin Android Extensions plugin generates from
// res/layout/input_edit_phone_widget_popup.xml (the plugin cannot run with this compiler): one property per id the code uses.
package kotlinx.android.synthetic.main.input_edit_phone_widget_popup.view

import android.view.View
import android.support.design.widget.TextInputLayout
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import nl.brileto.designtest.R

val View.phone_picker_title: TextView get() = findViewById(R.id.phone_picker_title)
val View.phone_picker_text: TextView get() = findViewById(R.id.phone_picker_text)
val View.country_spinner: Spinner get() = findViewById(R.id.country_spinner)
val View.country_code: TextView get() = findViewById(R.id.country_code)
val View.phone_number_label: TextInputLayout get() = findViewById(R.id.phone_number_label)
val View.phone_number: EditText get() = findViewById(R.id.phone_number)
