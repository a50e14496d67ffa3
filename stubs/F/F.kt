// Stand-in for a state reset marker, written from this project's callers.
package F

class l_2 private constructor() {
    companion object {
        @JvmField val a = l_2()
    }
}

class o_2(@JvmField val a: Cell) {
    class Cell(@JvmField var value: Any?)
}
