// Stand-in for com.crashlytics.android.answers.CustomEvent (Answers, not served): a named event
// with string attributes.
package com.crashlytics.android.answers

class CustomEvent(val eventName: String) {
    val customAttributes = LinkedHashMap<String, String>()

    fun putCustomAttribute(key: String, value: String): CustomEvent {
        customAttributes[key] = value
        return this
    }

    override fun toString() = "CustomEvent($eventName, $customAttributes)"
}
