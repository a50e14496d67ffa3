// Stand-in for the UI toolkit's vector painter, written from this project's callers.
package androidx.compose.ui.graphics.vector

/** [M] counts invalidations; [P] is the count last drawn. */
class VectorPainter {
    @JvmField var P = 0
    @JvmField val M = IntCell()

    class IntCell(private var value: Int = 0) {
        fun f(): Int = value

        fun g(value: Int) { this.value = value }
    }
}
