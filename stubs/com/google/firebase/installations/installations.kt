// Stand-in for the installations component registrar, written from this project's callers.
package com.google.firebase.installations

import components.ComponentContainer

class FirebaseInstallationsRegistrar(@JvmField val container: ComponentContainer) {
    companion object {
        @JvmStatic fun a(container: ComponentContainer) = FirebaseInstallationsRegistrar(container)
    }
}
