// Stand-in for a holder of the font prefetcher, written from this project's callers.
package fontholders

class FontHolder(@JvmField val prefetcher: Any?)
