package app.dispatch

/** Holds what the helper built with it hands back (the database it opened), picked by kind. */
class HelperHolder(@JvmField val kind: Int) {
    /**
     * Null until the helper hands a value back.
     */
    @JvmField var value: Any? = null
}
