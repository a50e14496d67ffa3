// Stand-in for the UI toolkit's text field value and shape types, written from this project's callers.
package c1

class Text(@JvmField val E: String)

class B_2(@JvmField val a: Text)

interface J_2
