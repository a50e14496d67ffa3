/*
 * Holds a single delegate object, exactly as passed in.
 */
package app.dispatch

class InputHolder(@JvmField val delegate: Any?)
