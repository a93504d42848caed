package nl.brileto.designtest

class MessageBus {
    private val pool: MutableMap<Int, Any?> = mutableMapOf()

    private val rng = java.util.Random()

    /**
     * Stores obj under a random identifier that the caller must keep in order to read it back. If
     * the identifier is already taken, the earlier entry is silently replaced.
     */
    fun put(obj: Any?): Int {
        val identifier = rng.nextInt();

        pool.put(identifier, obj)

        return identifier
    }

    /**
     * Returns null for a null identifier, for an unknown identifier and for a stored null alike.
     */
    fun get(identifier: Int?): Any? {
        if (identifier == null) { return null }

        return pool.get(identifier)
    }

    fun remove(identifier: Int) {
        pool.remove(identifier)
    }

    fun clear() {
        pool.clear()
    }

    companion object {
        /// Provides a shared instance of the MessageBus
        var msgbus: MessageBus? = null

        /// Get the MessageBus
        ///
        /// Creates the shared instance when none is set
        fun get(): MessageBus {
            var cur_bus = msgbus
            if (cur_bus == null) {
                cur_bus = MessageBus()
                msgbus = cur_bus
            }

            return cur_bus
        }
    }
}
