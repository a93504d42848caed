package nl.brileto.designtest.extensions

/**
 * This groups the sequence into lists through BatchingSequence, with n as the batch size.
 */
fun <T> Sequence<T>.batch(n: Int): Sequence<List<T>> = BatchingSequence(this, n)

/**
 * The source in consecutive lists of batchSize items; the last list holds what is left.
 */
class BatchingSequence<T>(source: Sequence<T>, batchSize: Int) : Sequence<List<T>> by source.chunked(batchSize)
