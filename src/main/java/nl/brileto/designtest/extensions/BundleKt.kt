/*
 * Lets a Bundle carry Node, Page and Link objects by handing each one to the MessageBus singleton
 * and storing only the Int that put returns under a fixed key. Each getter reads that Int back,
 * with 0 when the key is missing, and asks MessageBus for the object, so a put must come before
 * its get.
 */
package nl.brileto.designtest.extensions

import android.os.Bundle

import nl.brileto.designtest.MessageBus
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Takes a Boolean as it is, and a String only when it is "true" or "false" in any case: "TRUE"
 * gives true, while "yes", another type or a missing key gives def.
 */
fun Bundle.getBoolFromString(key: String,def: Boolean): Boolean {
    var value = def
    val object_containing_value = get(key)
    if (object_containing_value != null) {
        if (get(key) is String) {
            if ((get(key) as String).lowercase() == "true") {
                value = true
            } else if ((get(key) as String).lowercase() == "false") {
                value = false
            }
        } else if (get(key) is Boolean) {
            value = (get(key) as Boolean)
        }
    }
    return value
}


fun Bundle.putParentNode(p: Node?) {
    putInt("parentNode", MessageBus.get().put(p))
}

fun Bundle.getParentNode(): Node? {
    // The as cast throws ClassCastException when the object found is neither null nor a Node.
    return MessageBus.get().get(getInt("parentNode", 0)) as Node?
}

fun Bundle.putPage(p: Page) {
    putInt("page", MessageBus.get().put(p))
}

fun Bundle.getPage(): Page? {
    return MessageBus.get().get(getInt("page", 0)) as Page?
}

fun Bundle.putLink(p: Link) {
    putInt("link", MessageBus.get().put(p))
}

fun Bundle.getLink(): Link? {
    val link = MessageBus.get().get(getInt("link", 0))
    // A String is turned into a Link by Link.applyString; any other type is logged and yields
    // null.
    return when (link) {
        null ->  null
        is Link ->  link
        is String -> Link.applyString(link)
        else -> {
            AlmaLog.e(Exception("Linktype is wrong"))
            null
        }
    }
}
