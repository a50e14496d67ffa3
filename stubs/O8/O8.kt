// Stand-in for the coroutine library's suspension markers, written from this project's callers.
package O8

enum class a_2 { COROUTINE_SUSPENDED, UNDECIDED, RESUMED }
