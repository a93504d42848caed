/*
 * Keeps a process-wide list of page fragments, and each change builds a new list instead of
 * mutating the old one.
 */
package nl.brileto.designtest

object PageFragmentMemory{

    var availablePageFragments: List<PageFragment> = listOf()

    fun append(pageFragment: PageFragment) {
        availablePageFragments = availablePageFragments + listOf(pageFragment)
    }

    /**
     * Drops every entry that is_the_same matches, not only the first.
     */
    fun remove(pageFragment: PageFragment) {
        availablePageFragments = availablePageFragments
                .filter { !it.is_the_same(pageFragment) }
    }
}
