package app.labels

/** A label with its text. */
open class Label(private val text: String) {
    /**
     * Returns the text exactly as given at construction.
     */
    fun text(): String = text
}
