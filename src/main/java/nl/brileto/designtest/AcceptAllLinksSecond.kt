/*
 * Accepts any link: invoking it returns true whatever link it gets.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Link

object AcceptAllLinksSecond : (Link) -> Boolean {

    override fun invoke(link: Link): Boolean {
        return true
    }
}
