// Stand-in for the data transport component registrar, written from this project's callers.
package com.google.firebase.datatransport

import components.ComponentContainer

/** What factory [kind] built from [container]. */
class TransportRegistrar(@JvmField val kind: Int, @JvmField val container: ComponentContainer) {
    companion object {
        @JvmStatic fun a(container: ComponentContainer) = TransportRegistrar(2, container)
        @JvmStatic fun b(container: ComponentContainer) = TransportRegistrar(1, container)
        @JvmStatic fun c(container: ComponentContainer) = TransportRegistrar(0, container)
    }
}
