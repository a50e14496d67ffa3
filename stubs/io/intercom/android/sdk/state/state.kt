// Stand-in for a messaging-SDK state snapshot, written from this project's callers.
package io.intercom.android.sdk.state

class State(private val carouselState: Any?) {
    fun programmaticCarouselState(): Any? = carouselState
}
