// Stand-in for small runtime helpers (key codes, failure results), written from this project's callers.
package A1

object l_2 {
    /** Packs an Android key code into a key value comparable with the mapped keys. */
    @JvmStatic
    fun d(keyCode: Int): Long = keyCode.toLong()

    @JvmStatic
    fun j(t: Throwable?): Any = Result.failure<Any?>(t ?: NullPointerException())
}
