// Stand-in for the container that component factories build from, written from this project's callers.
package components

open class ComponentContainer
