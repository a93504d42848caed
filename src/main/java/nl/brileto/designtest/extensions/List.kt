/*
 * Caps a list at its first max items, and shorter lists come back unchanged.
 */
package nl.brileto.designtest.extensions

fun <E : Any> List<E>.subSet(max: Int): List<E> {
	return if (this.count() >= max) {
		subList(0, max)
	} else {
		this
	}
}
