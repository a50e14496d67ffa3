// Stand-in for a mutable value holder, written from this project's callers.
package holder

class ValueHolder {
    @JvmField
    var value: Any? = null
}
