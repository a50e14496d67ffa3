// Stand-in for a colour space transfer function, written from this project's callers.
package color

interface TransferFunction {
    fun applyGamma(component: Double): Double
}
