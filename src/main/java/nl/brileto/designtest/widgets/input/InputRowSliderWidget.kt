/*
 * Shows a seek bar with a numeric label and submits the chosen integer under a form key. The
 * constructor reads value and max with optInt, defaulting to 0 and 100. configureView tints the
 * bar, sets the range and position, and attaches a listener. That listener keeps value and the
 * label in step with the bar. formData then reads value.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.drawable.LayerDrawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The slider widget lets you pick a value from a range.
 */
class InputRowSliderWidget: InputNestedAbstract {

	/// Input title.
	val title: String

	/// The key for submitting the value.
	val name: String

	/// Current slider value. Default is 0.
	var value: Int

	// The maximum value on slider. Default is 100.
	val max: Int

	constructor(obj: JSONObject, parent: Node?): super(obj, parent) {
		title = obj.getStringWithDefault("title", "")
		name = obj.getStringWithDefault("submit_name", "unnamed")
		value = obj.optInt("value", 0)
		max = obj.optInt("max", 100)
	}

	override fun viewResourceIdentifier(): Int {
		return R.layout.slider_input_field
	}

	override fun configureView(view: View) {
		val seekBar = view.findViewById(R.id.seekBar) as SeekBar
		val seekBarProgressText = view.findViewById(R.id.seekBarProgressText) as TextView
		seekBarProgressText.setTextColor(AppColor.textColor(this).toInt())

		val progressDrawable = seekBar.getProgressDrawable() as LayerDrawable
		val progressLayerDrawable = progressDrawable.getDrawable(0)
		val wrapDrawable = DrawableCompat.wrap(progressLayerDrawable)
		// Tints only layer 0 of the progress drawable with a fixed color.
		DrawableCompat.setTint(wrapDrawable, 0xFFABABAB.toInt())

		// The maximum is set before the progress so the progress is not clamped against SeekBar's
		// default maximum of 100, e.g. max 200 and value 150 keep 150.
		seekBar.setMax(max)
		seekBar.setProgress(value)
		// Reads the label back from the bar, so it shows the progress after any clamping by the
		// bar.
		seekBarProgressText.setText(seekBar.getProgress().toString())

		seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {

			override fun onStopTrackingTouch(x: SeekBar) {
			}

			override fun onStartTrackingTouch(x: SeekBar) {
			}

			// fromUser is ignored, so value follows programmatic changes as well as drags.
			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
				value = progress
				seekBarProgressText.setText(progress.toString())
			}
		})
	}

	/**
	 * The integer is sent as decimal text, e.g. 42 becomes "42".
	 */
	override fun formData(): FormData {
		val m = FormData()
		m.put(this.name, this.value.toString())
		return m
	}
}
