// Stand-in for an event handed to each listener, written from this project's callers.
package event

interface ListenerEvent {
    fun invoke(`object`: Any)
}
