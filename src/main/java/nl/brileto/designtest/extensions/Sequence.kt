package nl.brileto.designtest.extensions

/**
 * This groups the sequence into lists through BatchingSequence, with n as the batch size.
 */
fun <T> Sequence<T>.batch(n: Int): Sequence<List<T>> = BatchingSequence(this, n)
