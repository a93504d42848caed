/*
 * Reads typed values from org.json objects and falls back to a default when a key is missing, null
 * or unusable. Colors, links and booleans are built from either a string or a nested object, and
 * colors that fail to parse are logged and dropped.
 */
package nl.brileto.designtest.extensions

import android.util.Log
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

fun JSONObject.optJSONObject(key: String): JSONObject? {
    return get(key) as? JSONObject
}

fun emptyJSONObject(): JSONObject = JSONObject("{}")

fun JSONObject.forEachKeyValue(callback: (key: String, value: String) -> Unit){
	keys().forEach { key ->
		callback(key, getString(key))
	}
}

fun JSONObject.getJSONObjectArray(key: String): List<JSONObject> {
	return if (has(key) && !isNull(key)) {
		val array = getJSONArray(key)
		(0 until array.length()).toList().map { array.getJSONObject(it) }
	} else listOf()
}

/**
 * A Boolean is used as is, and an Int counts only when it is 1. A string matches the list below
 * without regard to case, so "YES" gives true and 2 gives false. Any other type leaves default.
 */
fun JSONObject.getTruthy(key: String, default: Boolean): Boolean {
	var result: Boolean = default

	if (has(key) && !isNull(key)) {
		get(key).let {
			val truthyValues = listOf("true", "1", "ja", "yes", "t")

			when (it) {
				is Boolean -> result = it

				is Int -> result = it == 1

				is String -> result = it.toLowerCase() in truthyValues
			}
		}
	}

	return result
}

fun JSONObject.getStringWithDefault(key: String, default: String, emptyIsNull: Boolean = true): String {
	return if (has(key) && !isNull(key)) {
		// With emptyIsNull on, an empty string falls back to default as if the key were absent.
		if (emptyIsNull && getString(key) == "") default else getString(key)
	} else {
		default
	}
}

fun JSONObject.optLink(key: String): Link {

	return when {
		// A missing key yields a link that does nothing. A string value goes through applyString,
		// and anything else is passed on as an object.
		!has(key) -> Link.createNoActionLink()

		get(key) is String -> getString(key)
			.let { Link.applyString(it) }

		else -> optJSONObject(key)
			.let { Link.apply(it) }
	}
}

fun JSONObject.optColor(key: String, default: AppColor): AppColor {

	return optColor(key) ?: default
}

fun JSONObject.optColor(key: String): AppColor? {
	var color: AppColor? = null

	if (has(key) && !isNull(key)) {
		get(key)
			.also {
				when (it) {
					is String ->
						if (it != "null") try {
							color = AppColor(it)
						} catch (e: IllegalArgumentException) {
							Log.e("ExampleApp", "\"$it\" is not a valid color.", e)
							color = null
						}

					is JSONObject ->
						try {
							color = AppColor(it)
						} catch (e: IllegalArgumentException) {
							Log.e("ExampleApp", "\"${it.toString(1)}\" is not a valid color.", e)
						}
				}
			}
	}

	return color
}

fun JSONObject.optIcon(key: String, default: String): String {

	var icon = default

	if (has(key) && !isNull(key)) {
		icon = getString(key)
	}

	return icon
}
