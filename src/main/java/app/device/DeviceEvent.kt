package app.device

/** An event sent to the device's live data; subclasses carry what happened. */
open class DeviceEvent {
    /**
     * Same contract as Checks.notNull, with the message given first.
     */
    companion object {
        /** Returns [value], or throws IllegalArgumentException with [message] when it is null. */
        @JvmStatic
        fun <T> requireNonNull(message: String, value: T?): T = value ?: throw IllegalArgumentException(message)
    }
}
