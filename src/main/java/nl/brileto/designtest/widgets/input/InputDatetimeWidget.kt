/*
 * A form widget that lets the user pick a date, a time or both, configured from a JSON object and
 * shown as a row whose label holds the formatted value. configureView parses value through
 * DateData and shows it, and a tap on the top bar opens an AlertDialog of wheel pickers. On OK the
 * chosen wheel positions map back through the hours, minutes, days, months, years or datelist
 * lists, and the result is checked against min_value and max_value. An accepted pick goes through
 * updateViewValue, which rounds the minutes, rewrites value and opens onchange when the stored
 * string changes. formData submits value under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.app.AlertDialog
import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.aigestudio.wheelpicker.WheelPicker

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.onClick
import org.json.JSONObject

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData

class InputDatetimeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

	val title = obj.getStringWithDefault("title", "")
	val submit_name = obj.getStringWithDefault("submit_name", "submit_name")
	var value = obj.getStringWithDefault("value", "")
	var type = obj.getStringWithDefault("type", "")
	var min_value = obj.getStringWithDefault("min_value", "")
	var max_value = obj.getStringWithDefault("max_value", "")
	/**
	 * Must be positive. With 15 the minutes list is 0, 15, 30, 45, and with 0 the modulo below
	 * throws ArithmeticException while the widget is built.
	 */
	var time_interval = obj.optInt("time_interval", 1)
	var onchange = obj.optLink("onchange")
	var visible = false
	var is24H = false
	/**
	 * Wheel positions map back through minutes[m], so with interval 15, position 2 means minute
	 * 30.
	 */
	val minutes = (0..59).filter { it % time_interval == 0 }
	/**
	 * Wheel positions map back through hours[h], so position 0 is hour 0.
	 */
	val hours = (0..23).toList()
	/**
	 * Zero-based, like Calendar.MONTH, which the datetime branch passes into copy in the same
	 * slot.
	 */
	val months = (0..11).toList()
	val days = (1..31).toList()
	/**
	 * Covers 1900 through 2099; a year outside this range gives indexOf -1 when the date wheel is
	 * set.
	 */
	val years = (1900 until 2100).toList()
	val ampm = listOf("am", "pm")
	override var contentHash = uuid.hashCode()

	override fun viewResourceIdentifier(): Int {
		return R.layout.input_datetime_widget
	}

	override fun separator_default(): Boolean = true

	/**
	 * Records the latest scroll state that the wheel reports through its change listener; getState
	 * logs that state and returns it.
	 */
	class WheelWrapper(wheel: WheelPicker) {

		private var currentState = WheelPicker.SCROLL_STATE_IDLE

		init {

			wheel.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
				override fun onWheelScrolled(offset: Int) {
				}

				override fun onWheelSelected(position: Int) {
				}

				override fun onWheelScrollStateChanged(state: Int) {
					currentState = state
				}
			})
		}

		fun getState(): Int {
			AlmaLog.d("currstate: " + currentState)
			return currentState
		}
	}

	override fun configureView(view: View) {
		view.findViewById<TextView>(R.id.title).setText(title)
		val icon = if (type == "time") "md-clock" else "md-calendar"
		view.findViewById<ImageHolder>(R.id.edit_icon).setIcon(icon, 24, AppColor.black())
		val current_time = DateData.parse(type, value)
		// Passing the row view lets the label be set before this.view is available; if rounding
		// changes the stored minutes, this first display already rewrites value and opens
		// onchange.
		updateViewValue(current_time, view, null)
		view.setRipple(this)

		view.findViewById<LinearLayout>(R.id.top_bar).onClick {
			run {
				val act = activity ?: return@onClick
				// Read on every open, before the hour wheels are labelled, so a change to the
				// system clock setting is picked up.
				is24H = DateFormat.is24HourFormat(act)
				val alert = AlertDialog.Builder(activity)
				val alert_view = act.inflate(R.layout.spinner)

				// Parsed again from value at each open; the Cancel handler reapplies this
				// snapshot.
				val new_time = DateData.parse(type, value)

				// All three picker layouts are filled whatever the type; toggleVisibility then
				// shows only the one that matches.
				setDatePicker(new_time, alert_view)
				setTimePicker(new_time, alert_view)
				setDateTimePicker(new_time, alert_view)
				toggleVisibility(alert_view)
				updateViewValue(new_time, view, alert_view)
				alert.setView(alert_view)

				val pickers = listOf(
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_date_day),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_date_month),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_date_year),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_time_hour),
						alert_view.findViewById<WheelPicker>(R.id.main_wheel_time_minute)
				)

				// Each wrapper installs a scroll-state listener on its wheel.
				val wrappers = pickers.map({ WheelWrapper(it) })

				alert.setNegativeButton(R.string.app_cancel, null)
				// The null listeners are replaced after show(), because getButton returns a button
				// only once the dialog is shown. Handling the click directly keeps the dialog open
				// when a pick is rejected.
				alert.setPositiveButton(R.string.app_ok, null)
				val alertdialog = alert.show()

				alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
					val newtime = if (type == "datetime") {
						val d = alert_view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).getClosestCurrentPosition()
						val h = alert_view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).getClosestCurrentPosition()
						val m = alert_view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).getClosestCurrentPosition()
						// The keys are the wheel indexes 0 until 1200 built in setDateTimePicker.
						// A position with no entry leaves current_time unchanged.
						val time = datelist.toMap().get(d)
						if (time != null)
							current_time.copy(time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.MONTH), time.get(Calendar.YEAR), hours[h], minutes[m])
						else current_time
					} else if (type == "date") {
						val d = alert_view.findViewById<WheelPicker>(R.id.main_wheel_date_day).getClosestCurrentPosition()
						val m = alert_view.findViewById<WheelPicker>(R.id.main_wheel_date_month).getClosestCurrentPosition()
						val y = alert_view.findViewById<WheelPicker>(R.id.main_wheel_date_year).getClosestCurrentPosition()
						// Example: positions 4, 2 and 124 give day 5, month index 2 and year 2024.
						current_time.copy(days[d], months[m], years[y])
					} else if (type == "time") {
						val h = alert_view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).getClosestCurrentPosition()
						val m = alert_view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).getClosestCurrentPosition()
						current_time.copy(hour = hours[h], minute = minutes[m])
					} else {
						current_time
					}

					// An accepted pick updates the label and closes the dialog; a rejected one
					// shows a toast listing the bounds, with "-" for a blank bound.
					val valid_date = checkRange(newtime)
					if (valid_date) {
						updateViewValue(newtime, null, alert_view)
						setDatePicker(newtime, alert_view)
						alertdialog.dismiss()
					} else {
						val min_date = DateData.parse(type, min_value)
						val max_date = DateData.parse(type, max_value)
						val s = if (!min_value.isBlank() && !max_value.isBlank()) {
							act.getString(R.string.app_time_between) + " " + min_date.formatHuman(type) + ", " + max_date.formatHuman(type)
						} else if (!min_value.isBlank()) {
							act.getString(R.string.app_time_between) + " " + min_date.formatHuman(type) + ", -"
						} else if (!max_value.isBlank()) {
							act.getString(R.string.app_time_between) + " -, " + max_date.formatHuman(type)
						} else {
							""
						}
						val toast = Toast.makeText(activity, s, Toast.LENGTH_LONG)
						toast.show()
					}
				}
				alertdialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
					// Cancel reapplies the time parsed when this dialog opened.
					updateViewValue(new_time, null, null)
					alertdialog.dismiss()
				}
			}
		}
	}

	/**
	 * The row label shows the rounded value, while the dialog's current_time label shows the
	 * unrounded one.
	 */
	private fun updateViewValue(current_time: DateData, view: View?, spinner_view: View?) {
		val new_value = roundMinutes(current_time)
		val targetView = view ?: this.view
		targetView?.findViewById<TextView>(R.id.value)?.text = new_value.formatHuman(type)
		// Comparing computer-format strings makes onchange fire only on a real change, so
		// reapplying the same time opens no link.
		if (new_value.formatComputer(type) != value) {
			value = new_value.formatComputer(type)
			openLink(onchange)
		}
		spinner_view?.findViewById<TextView>(R.id.current_time)?.setText(current_time.formatHuman(type))
	}

	/**
	 * Hides all three layouts first, so an unknown type leaves every picker hidden.
	 */
	private fun toggleVisibility(view: View) {
		view.findViewById<LinearLayout>(R.id.date_spinner).visibility = View.GONE
		view.findViewById<LinearLayout>(R.id.datetime_spinner).visibility = View.GONE
		view.findViewById<LinearLayout>(R.id.time_spinner).visibility = View.GONE
		if (type == "date") view.findViewById<LinearLayout>(R.id.date_spinner).visibility = View.VISIBLE
		else if (type == "datetime") view.findViewById<LinearLayout>(R.id.datetime_spinner).visibility = View.VISIBLE
		else if (type == "time") view.findViewById<LinearLayout>(R.id.time_spinner).visibility = View.VISIBLE
	}

	// Rounds the minute down to a multiple of time_interval
	private fun roundMinutes(current_time: DateData): DateData {
		// Example: interval 15 and minute 37 give 37 / 15 = 2, so the minute becomes 30.
		if (current_time.minute % time_interval != 0) {
			val min = current_time.minute / time_interval
			return current_time.copy(minute = time_interval * min % 60)
		}
		return current_time
	}

	/**
	 * A blank bound is not enforced. When min lies before max, both ends are inclusive. Otherwise
	 * the range wraps: with min 22:00 and max 06:00, 23:00 and 03:00 pass and 12:00 fails. Equal
	 * bounds accept every value.
	 */
	private fun checkRange(current_time: DateData): Boolean {
		val min_date = DateData.parse(type, min_value)
		val max_date = DateData.parse(type, max_value)
		if (!min_value.isBlank()) {
			if (!max_value.isBlank()) {
				val d1 = Math.abs(min_date.ms() - current_time.ms())
				val d2 = Math.abs(max_date.ms() - current_time.ms())
				if (min_date.ms() < max_date.ms()) {
					if (min_date.ms() > current_time.ms()) return false
					if (max_date.ms() < current_time.ms()) return false
				} else {
					if (min_date.ms() > current_time.ms() && max_date.ms() < current_time.ms()) return false
					if (min_date.ms() < current_time.ms() && max_date.ms() > current_time.ms()) return false
				}
			} else {
				if (min_date.ms() > current_time.ms()) return false
			}
		} else if (!max_value.isBlank()) {
			if (max_date.ms() < current_time.ms()) return false
		}
		return true
	}

	/**
	 * Each pair holds a wheel index and the Calendar it stands for; it is rebuilt each time the
	 * dialog opens.
	 */
	var datelist = listOf<Pair<Int, Calendar>>()

	private fun setDateTimePicker(current_time: DateData, view: View) {
		// Days on either side of current_time, so the day wheel holds 1200 entries.
		val scrollsize = 600
		val locale = Locale.getDefault()
		val ft = SimpleDateFormat("E dd MMM yy", locale)

		// In 12-hour mode hour 0 shows as "12 am" and hour 13 as "01 pm"; the positions still
		// index hours directly.
		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).setData(hours.map { if (is24H) String.format("%02d", it) else String.format("%02d %s", if (it % 12 == 0) 12 else it % 12, if (it < 12) "am" else "pm") })
		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).setData(minutes.map { String.format("%02d", it) })
		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).setSelectedItemPosition(minutes.indexOf(current_time.minute))
		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).setSelectedItemPosition(hours.indexOf(current_time.hour))

		// Offsets run from -600 to 599 while indexes run from 0 to 1199, so index equals offset +
		// 600.
		datelist = (-scrollsize until scrollsize).mapIndexed { index, offset ->
			val xx = index
			val c = Calendar.getInstance()
			// Each entry gets its own Calendar, so adding days to one does not shift the others.
			c.time = current_time.calendar.time
			c.add(Calendar.DATE, offset) // number of days to add
			Pair(xx, c)
		}

		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
			override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
				println("foobar " + position)
			}
		})

		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).setData(datelist.map { ft.format(it.second.time) })
		// Index 600 is offset 0, the day of current_time.
		view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).setSelectedItemPosition(scrollsize)
	}

	private fun setTimePicker(current_time: DateData, view: View) {
		view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).setData(minutes.map { String.format("%02d", it) })
		view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).setData(hours.map { if (is24H) String.format("%02d", it) else String.format("%02d %s", if (it % 12 == 0) 12 else it % 12, if (it < 12) "am" else "pm") })
		view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).setSelectedItemPosition(minutes.indexOf(current_time.minute))
		view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).setSelectedItemPosition(hours.indexOf(current_time.hour))
	}

	private fun setDatePicker(current_time: DateData, view: View) {
		view.findViewById<WheelPicker>(R.id.main_wheel_date_day).setData(days.map { String.format("%02d", it) })
		// Month names come from the default locale, with index 0 for January, which matches the
		// zero-based months list.
		view.findViewById<WheelPicker>(R.id.main_wheel_date_month).setData(months.map { DateFormatSymbols().getMonths()[it] })
		view.findViewById<WheelPicker>(R.id.main_wheel_date_year).setData(years)
		// The days list starts at 1, so day 1 maps to position 0.
		view.findViewById<WheelPicker>(R.id.main_wheel_date_day).setSelectedItemPosition(days.indexOf(current_time.day))
		view.findViewById<WheelPicker>(R.id.main_wheel_date_month).setSelectedItemPosition(months.indexOf(current_time.month))
		view.findViewById<WheelPicker>(R.id.main_wheel_date_year).setSelectedItemPosition(years.indexOf(current_time.year))
	}

	override fun getSubmitName(): String = submit_name

	/**
	 * Submits the stored computer-format string, which updateViewValue keeps in step with the
	 * label.
	 */
	override fun formData() = FormData().apply {
		put(submit_name, value)
	}
}
