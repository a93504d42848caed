/*
 * Passes Node, Page, Link, Widget and AuthenticationResult objects through an Intent by storing
 * them in MessageBus and putting only the returned Int in the extras. Each getter reads the Int
 * back, with 0 when the extra is absent, and casts whatever MessageBus returns.
 */
package nl.brileto.designtest.extensions

import android.content.Intent

import nl.brileto.designtest.MessageBus
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget

///-------------------------------- Java Extensions -----------------------------------
fun Intent.putParentNode(p: Node?) {
    putExtra("parentNode", MessageBus.get().put(p))
}

fun Intent.getParentNode(): Node? {
    return MessageBus.get().get(getIntExtra("parentNode", 0)) as Node?
}

fun Intent.putPage(p: Page) {
    putExtra("page", MessageBus.get().put(p))
}

fun Intent.getPage(): Page? {
    return MessageBus.get().get(getIntExtra("page", 0)) as Page?
}

fun Intent.putLink(p: Link) {
    putExtra("link", MessageBus.get().put(p))
}

fun Intent.getLink(): Link {
    // A missing link becomes a no-action link, so this never returns null. There is no String case
    // here, unlike Bundle.getLink, so an object of another type fails the cast.
    return MessageBus.get().get(getIntExtra("link", 0)) as Link? ?: Link.createNoActionLink()
}

fun Intent.putWidget(p: Widget) {
    putExtra("widget", MessageBus.get().put(p))
}

fun Intent.getWidget(): Widget? {
    return MessageBus.get().get(getIntExtra("widget", 0)) as Widget?
}

fun Intent.putAuthenticationResult(p: AuthenticationResult) {
    putExtra("authenticationResult", MessageBus.get().put(p))
}

fun Intent.getAuthenticationResult(): AuthenticationResult? {
    return MessageBus.get().get(getIntExtra("authenticationResult", 0)) as AuthenticationResult?
}
