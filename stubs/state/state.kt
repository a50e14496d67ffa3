// Stand-in for a state holder whose current value is read, written from this project's callers.
package state

class ValueHolder(@JvmField var value: Any?)
