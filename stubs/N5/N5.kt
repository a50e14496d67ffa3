// Stand-in for a background-task library's task, completion source and listener types, written from this project's callers.
package N5

fun interface d_2 {
    fun L(task: i_2)
}

open class i_2

open class j_2
