// Stand-in for a value provider, written from this project's callers.
package provider

interface ValueProvider<T> {
    fun get(): T
}
