// Stand-in for the in-app messaging SDK's client, status callback and error types, written from this project's callers.
package io.intercom.android.sdk

class IntercomError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?)

interface IntercomStatusCallback {
    fun onSuccess()

    fun onFailure(intercomError: IntercomError)
}

/** The client: counts the deferred runs posted to it. */
class Intercom {
    @JvmField var runs = 0

    companion object {
        @JvmStatic
        fun a(intercom: Intercom) { intercom.runs++ }
    }
}

class NexusWrapper {
    @JvmField var runs = 0

    companion object {
        @JvmStatic
        fun b(wrapper: NexusWrapper) { wrapper.runs++ }
    }
}
