// Stand-in for Crashlytics (com.crashlytics.android, not served): a Fabric kit whose static calls
// keep what is reported in memory (exceptions, log lines, the user identifier) instead of sending it.
package com.crashlytics.android

import io.fabric.sdk.android.Kit
import java.util.Collections

class Crashlytics : Kit() {

    /** One log line: Android log priority, tag and message. */
    data class LogEntry(val priority: Int, val tag: String, val message: String?)

    companion object {
        @JvmField
        val loggedExceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

        @JvmField
        val logs: MutableList<LogEntry> = Collections.synchronizedList(ArrayList())

        @Volatile
        private var identifier: String? = null

        /** The identifier last passed to [setUserIdentifier]. */
        @JvmStatic
        val userIdentifier: String? get() = identifier

        @JvmStatic
        fun logException(throwable: Throwable) {
            loggedExceptions.add(throwable)
        }

        @JvmStatic
        fun log(priority: Int, tag: String, msg: String?) {
            logs.add(LogEntry(priority, tag, msg))
        }

        @JvmStatic
        fun setUserIdentifier(identifier: String?) {
            this.identifier = identifier
        }
    }
}
