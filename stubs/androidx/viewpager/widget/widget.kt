// Stand-in for the paging view, written from this project's callers.
package androidx.viewpager.widget

/** A pager that keeps its scroll state and counts how often its pages were laid out again by [p]. */
class ViewPager {
    @JvmField var scrollState = 0
    @JvmField var populateCount = 0

    /**
     * Notifies no listeners, unlike the library pager.
     */
    fun setScrollState(state: Int) {
        scrollState = state
    }

    fun p() {
        populateCount++
    }
}
