// Stand-in for the UI toolkit's shape type, written from this project's callers.
package v0

open class d0_2
