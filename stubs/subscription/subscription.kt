// Stand-in for a cancellable listener subscription, written from this project's callers.
package subscription

open class Subscription {
    @JvmField var cancelled = false

    open fun cancel() {
        cancelled = true
    }
}
