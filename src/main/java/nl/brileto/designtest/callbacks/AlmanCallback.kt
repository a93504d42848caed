package nl.brileto.designtest.callbacks

/**
 * A single action on one value, such as a view that was tapped, a search query or a link.
 */
fun interface AlmanCallback<T> {
    fun onAction(i: T)
}
