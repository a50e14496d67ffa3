// Stand-in for the UI toolkit's material defaults, written from this project's callers.
package material

object MenuSpacing {
    @JvmField var verticalPadding = 8f
}
