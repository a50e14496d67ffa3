// Stand-in for a results listener, written from this project's callers.
package results

open class ResultListener {
    @JvmField var results: List<*>? = null

    open fun onResults(results: ArrayList<*>) {
        this.results = results
    }
}
