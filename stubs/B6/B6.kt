// Stand-in for a lazily made value provider, written from this project's callers.
package B6

class f_2(private val factory: () -> Any?) {
    fun b(): Any? = factory()
}
