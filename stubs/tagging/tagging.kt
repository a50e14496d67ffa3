// Stand-in for a view-tagging configuration, written from this project's callers.
package tagging

class ViewTagConfig(@JvmField val timestampTagKey: Int, @JvmField val clearedTagKey: Int)
