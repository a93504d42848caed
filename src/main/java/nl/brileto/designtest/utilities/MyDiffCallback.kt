/*
 * Compares two Widget lists for DiffUtil, treating items as the same and as unchanged exactly when
 * their contentHash values are equal.
 */
package nl.brileto.designtest.utilities

import android.support.v7.util.DiffUtil

import nl.brileto.designtest.structure.Widget

class MyDiffCallback internal constructor(
        internal var newPersons: List<Widget>,
        internal var oldPersons: List<Widget>) : DiffUtil.Callback() {


    override fun getOldListSize(): Int {
        return oldPersons.size
    }

    override fun getNewListSize(): Int {
        return newPersons.size
    }

    /**
     * Identity uses the same contentHash test as contents, so an item whose content changes shows
     * up as a removal plus an insertion, not as a change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldPersons[oldItemPosition].contentHash == newPersons[newItemPosition].contentHash
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldPersons[oldItemPosition].contentHash == newPersons[newItemPosition].contentHash
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
