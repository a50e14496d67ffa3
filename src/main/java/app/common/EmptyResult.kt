package app.common

/** The value published when there is nothing to publish. */
class EmptyResult private constructor() {
    companion object {
        /**
         * The only instance, since the constructor is private; compare by identity.
         */
        @JvmField val INSTANCE = EmptyResult()
    }
}
