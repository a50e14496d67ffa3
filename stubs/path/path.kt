// Stand-in for vector graphics path nodes and the float parser's tables, written from this project's callers.
package path

import java.math.BigInteger

/**
 * These node classes share no parent type here, whereas Compose's path nodes all extend one sealed
 * PathNode class that also flags curve and quad nodes.
 */
object Close

data class Move(val x: Float, val y: Float)
data class RelativeMove(val dx: Float, val dy: Float)
data class Line(val x: Float, val y: Float)
data class RelativeLine(val dx: Float, val dy: Float)
data class Horizontal(val x: Float)
data class RelativeHorizontal(val dx: Float)
data class Vertical(val y: Float)
data class RelativeVertical(val dy: Float)
data class Curve(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val x3: Float, val y3: Float)
data class RelativeCurve(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float, val dx3: Float, val dy3: Float)
data class SmoothCurve(val x1: Float, val y1: Float, val x2: Float, val y2: Float)
data class RelativeSmoothCurve(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float)
data class Quad(val x1: Float, val y1: Float, val x2: Float, val y2: Float)
data class RelativeQuad(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float)
data class SmoothQuad(val x: Float, val y: Float)
data class RelativeSmoothQuad(val dx: Float, val dy: Float)

data class Arc(
    val horizontalRadius: Float, val verticalRadius: Float, val theta: Float,
    val isMoreThanHalf: Boolean, val isPositiveArc: Boolean, val x: Float, val y: Float
)

data class RelativeArc(
    val horizontalRadius: Float, val verticalRadius: Float, val theta: Float,
    val isMoreThanHalf: Boolean, val isPositiveArc: Boolean, val dx: Float, val dy: Float
)

object FloatTables {
    @JvmField val powersOfTen = (0..10).map { "1e$it".toFloat() }.toFloatArray()

    /** Entry q + 325: the upper 64 bits of 10^q's mantissa normalized to 128 bits (negative powers rounded up). */
    @JvmField val powerMantissas = (-325..127).map { mantissa(it) }.toLongArray()

    private fun mantissa(q: Int): Long {
        val five = BigInteger.valueOf(5).pow(Math.abs(q))
        var value = if (q >= 0) five else {
            val bits = five.bitLength()
            BigInteger.ONE.shiftLeft(if (q >= -27) bits + 127 else 2 * bits + 128).divide(five).add(BigInteger.ONE)
        }
        value = if (value.bitLength() > 128) value.shiftRight(value.bitLength() - 128) else value.shiftLeft(128 - value.bitLength())
        return value.shiftRight(64).toLong()
    }
}
