package app.errors

/** Builds the error map that a failed call reports. */
open class ErrorMapper {
    companion object {
        /**
         * The keys are "code" and "message"; a null message is kept as null.
         */
        @JvmStatic
        fun build(mapper: ErrorMapper, code: Int, message: String?): Map<String, Any?> =
            mapOf("code" to code, "message" to message)
    }
}
