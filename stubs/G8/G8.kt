// Stand-in for a messaging plugin's error-details builder, written from this project's callers.
package G8

class a_2 {
    companion object {
        @JvmStatic
        fun a(owner: a_2, code: Int, message: String?): Map<String, Any?> = mapOf("code" to code, "message" to message)
    }
}
