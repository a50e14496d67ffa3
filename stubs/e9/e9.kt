// Stand-in for string helpers, written from this project's callers.
package e9

object g_2 {
    @JvmStatic fun B0(mask: Int, text: String, other: String): Int = text.indexOf(other)
}

object n_2 {
    @JvmStatic fun l0(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)
}
