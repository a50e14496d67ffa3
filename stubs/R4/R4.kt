// Stand-in for the data-transport library's event, encoding, priority and factory types, written from this project's callers.
package R4

class a_2(@JvmField val a: Any?, @JvmField val b: d_2, @JvmField val c: Any?)

class c_2(@JvmField val a: String)

enum class d_2 { DEFAULT, VERY_LOW, HIGHEST }

interface f_2
