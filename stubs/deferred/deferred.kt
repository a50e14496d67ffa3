// Stand-in for a lazily computed value and its thread-safety mode, written from this project's callers.
package deferred

enum class LazyMode { SYNCHRONIZED, PUBLICATION, NONE }

class LazyValue<T>(mode: LazyMode, initializer: () -> T) {
    val value: T by lazy(LazyThreadSafetyMode.valueOf(mode.name), initializer)
}
