// Stand-in for the UI toolkit's text field and focus holders, written from this project's callers.
package E

class j_2(@JvmField val Y: () -> Any?)

class E_2(@JvmField var m0: (() -> Any?)?)

class P_2(@JvmField val E_3: o0.p_2)

class w_2
