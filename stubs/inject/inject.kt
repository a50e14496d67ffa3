// Stand-in for dependency-injection providers and factories, written from this project's callers.
package inject

interface InstanceFactory<T> {
    fun get(): T
}

interface Provider<T> {
    fun get(): T
}
