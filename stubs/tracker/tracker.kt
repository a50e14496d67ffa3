// Stand-in for a state tracker holding the current state, written from this project's callers.
package tracker

open class StateTracker<T>(@JvmField var currentState: T)
