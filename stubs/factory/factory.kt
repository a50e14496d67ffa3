// Stand-in for a component factory, written from this project's callers.
package factory

import components.ComponentContainer

interface ComponentFactory {
    fun createComponents(container: ComponentContainer): Any?
}
