// Stand-in for the UI toolkit's interaction source, written from this project's callers.
package I

class j_2 {
    @JvmField var focused = false
}
