// Stand-in for a small multi-role callback object, written from this project's callers.
package S7

class a_2(@JvmField val k: Int)
