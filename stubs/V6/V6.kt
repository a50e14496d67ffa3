// Stand-in for the crash reporter's breadcrumb source, written from this project's callers.
package V6

interface a_2 {
    fun h(receiver: W6.p_2?)
}
