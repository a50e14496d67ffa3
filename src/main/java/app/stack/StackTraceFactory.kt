package app.stack

/** Turns stack trace elements into frames; also holds the resources a method call reads. */
open class StackTraceFactory(@JvmField var resources: Any? = null) {
    /** The frames outside io.sentry, unless [includeSentryFrames]. */
    open fun getStackFrames(elements: Array<StackTraceElement>?, includeSentryFrames: Boolean): List<StackTraceElement>? =
        elements?.filter { includeSentryFrames || !it.className.startsWith("io.sentry.") }
}
