package nl.brileto.designtest.utilities

/**
 * Simple linked-list based FIFO queue.
 */
class Queue<T> {
    /**
     * head and tail are both null or both set, and tail.next is always null.
     */
    private var head: Item<T>? = null
    private var tail: Item<T>? = null

    /**
     * Pushes an item onto the tail of this queue.
     *
     * @param item item to be pushed onto this queue.
     */
    fun push(item: T) {
        val i = Item(item, null)
        // On an empty queue, the new item becomes both head and tail.
        if (tail == null) {
            head = i
            tail = head
        } else {
            tail?.next = i

            tail = i
        }
    }

    /**
     * Retrieves and removes the head of this queue, or returns null if this queue is empty.
     *
     * @return the head of this queue, or null if this queue is empty.
     */
    fun pop(): T? {
        var result: T? = null
        head?.let { h ->
            result = h.data
            head = h.next
            // Removing the last item also clears tail, so the next push restarts from an empty
            // queue.
            if (head == null) {
                tail = null
            }
        }
        return result
    }

    /**
     * Returns true if this queue contains no elements.
     *
     * @return true if this queue is empty.
     */

    fun isEmpty(): Boolean {
        return head == null
    }

    private class Item<T>(val data: T, var next: Item<T>?)
}
