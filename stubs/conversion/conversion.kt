// Stand-in for an HTTP client's response-body converter, written from this project's callers.
package conversion

interface Converter {
    fun convert(value: Any?): Any?
}
