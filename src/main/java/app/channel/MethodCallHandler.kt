package app.channel

/** The result side of a method call. */
interface ComposeTask {
    fun success(result: Any?)

    /**
     * Reports a failure by code and message, with optional details.
     */
    fun error(code: Any?, message: String?, details: Any?)
}

/** Receives the events of an event stream. */
interface EventSink {
    fun success(event: Any?)
}

/** A method call: its name and arguments. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any? = null)

/**
 * Handles one method call; both the call and its result may be null.
 */
interface MethodCallHandler {
    fun onMethodCall(args: MethodCall?, result: ComposeTask?)
}

/** Listens to an event stream: flushes queued events to the sink, forgets it on cancel. */
interface StreamListener {
    fun flushPending(arguments: Any?, events: EventSink?)

    fun onCancel(arguments: Any?)
}
