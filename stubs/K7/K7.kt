// Stand-in for a profile-installer diagnostics callback, written from this project's callers.
package K7

interface o_2 {
    fun j()
}
