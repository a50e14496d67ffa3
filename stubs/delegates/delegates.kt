// Stand-in for the factory of lazily computed values, written from this project's callers.
package delegates

import deferred.LazyMode
import deferred.LazyValue

object LazyFactory {
    @JvmStatic
    fun <T> create(mode: LazyMode, initializer: () -> T): LazyValue<T> = LazyValue(mode, initializer)
}
