// Stand-in for the UI toolkit's draw-with-content lambda, written from this project's callers.
package draw

/** Draws the content behind [value] (read when drawing) with [padding]; [kind] picks the drawing. */
class DrawContentLambda(@JvmField val value: () -> Any?, @JvmField val kind: Int, @JvmField val padding: layout.Padding)
