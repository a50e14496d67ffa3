// Stand-in for the emoji library's singleton, written from this project's callers.
package a2

class j_2 {
    @JvmField var loadState = 0
    @JvmField val callbacks = ArrayList<c2.c_2>()

    fun b(): Int = loadState

    fun h(callback: c2.c_2) {
        callbacks.add(callback)
    }

    companion object {
        @JvmField var instance = j_2()

        @JvmStatic
        fun a(): j_2 = instance
    }
}
