// Stand-in for a JSON library's object-constructor interface, written from this project's callers.
package C3

interface d_2 {
    fun t(): Any?
}
