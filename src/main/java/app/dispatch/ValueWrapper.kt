/*
 * Holds a single value, possibly null, fixed at construction.
 */
package app.dispatch

class ValueWrapper(@JvmField val value: Any?)
