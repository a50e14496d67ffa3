// Stand-in for a growable object array with a public backing array, written from this project's callers.
package collection

class ObjectVector<T>(@JvmField var content: Array<T?>) {
    @JvmField
    var size = 0

    fun add(element: T) {
        if (size == content.size) content = content.copyOf(maxOf(16, size * 2))
        content[size++] = element
    }

    fun clear() {
        content.fill(null)
        size = 0
    }
}
