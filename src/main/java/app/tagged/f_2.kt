package app.tagged

/** Keeps the pending completion sources in [G], each with the listener waiting on it. */
class f_2 {
    /**
     * A plain HashMap, not synchronized; keys and values may be null.
     */
    @JvmField val G = HashMap<Any?, Any?>()
}
