// Stand-in for a primitive wrapper that names the input primitive class, written from this project's callers.
package wrapping

interface PrimitiveAdapter<I, P> {
    fun inputClass(): Class<I>
}
