package app.state

/** An entry of a resource's state. */
open class StateEntry

/** A state entry holding named values. */
class StateBlock(@JvmField val values: Map<String?, Any>) : StateEntry()
