// Stand-in for the UI toolkit's material defaults, written from this project's callers.
package material

object ContainerDefaults {
    @JvmField var padding = layout.Padding(16f, 8f, 16f)
}

object MenuSpacing {
    @JvmField var verticalPadding = 8f
}
