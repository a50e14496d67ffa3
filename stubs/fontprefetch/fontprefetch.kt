// Stand-in for the default font manager prefetcher, written from this project's callers.
package fontprefetch

class FontPrefetcher(@JvmField val manager: Manager) {
    class Manager {
        @JvmField var prefetches = 0

        fun prefetchDefaultFontManager() { prefetches++ }
    }
}
