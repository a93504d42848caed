package nl.brileto.designtest.callbacks

/**
 * An action on one value that answers with a result, such as a link interceptor that returns the
 * link to open.
 */
fun interface AlmanCallbackWithReturn<T, R> {
    fun onAction(i: T): R
}
