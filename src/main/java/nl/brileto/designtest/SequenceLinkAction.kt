/*
 * Walks a chain of links through next_link_in_sequence, logging each one with its depth. It stops
 * at the first next link that is null or not defined, and performs no action on any link.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog

object SequenceLinkAction {

    operator fun invoke(link: Link, depth: Int = 0) {
        AlmaLog.d("$depth This link ${link.full_url} -> ${link.next_link_in_sequence?.full_url}")
        if (link.next_link_in_sequence?.isDefined() == true) {
            invoke(link.next_link_in_sequence!!, depth + 1)
        }
    }
}
