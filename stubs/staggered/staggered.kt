// Stand-in for the UI toolkit's staggered grid cells and slots, written from this project's callers.
package staggered

class GridCells(@JvmField val count: Int)

/** Column start offsets and widths, index by index. */
class GridSlots(@JvmField val positions: IntArray, @JvmField val sizes: IntArray)
