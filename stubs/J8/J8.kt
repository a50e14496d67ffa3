// Stand-in for a pair of values, written from this project's callers.
package J8

class k<A, B>(@JvmField val a: A, @JvmField val b: B)
