// Stand-in for a holder of a resolving registry, written from this project's callers.
package d8

class h_2(@JvmField var F: Any?)
