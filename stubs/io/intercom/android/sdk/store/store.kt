// Stand-in for a messaging-SDK state store, written from this project's callers.
package io.intercom.android.sdk.store

class Store {
    interface Selector {
        fun transform(state: Any?): Any?
    }
}
