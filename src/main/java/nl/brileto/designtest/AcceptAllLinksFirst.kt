/*
 * A link predicate that accepts every link, always returning true.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Link

object AcceptAllLinksFirst : (Link) -> Boolean {

    override fun invoke(link: Link): Boolean {
        return true
    }
}
