// Stand-in for com.crashlytics.android.answers.Answers (not served): keeps the logged custom
// events in memory instead of sending them.
package com.crashlytics.android.answers

import java.util.Collections

class Answers private constructor() {
    val loggedEvents: MutableList<CustomEvent> = Collections.synchronizedList(ArrayList())

    fun logCustom(event: CustomEvent) {
        loggedEvents.add(event)
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}
