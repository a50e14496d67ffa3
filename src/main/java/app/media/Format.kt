/*
 * Builds an immutable track Format by copying each field of a mutable FormatBuilder, and
 * lower-cases and trims MIME types. A builder left untouched gives null strings, zero flags and an
 * accessibility channel of -1.
 */
package app.media

/** A track format, built from a [FormatBuilder]. */
class Format(builder: FormatBuilder) {
    @JvmField val id: String? = builder.id
    @JvmField val sampleMimeType: String? = builder.sampleMimeType
    @JvmField val selectionFlags: Int = builder.selectionFlags
    @JvmField val roleFlags: Int = builder.roleFlags
    @JvmField val label: String? = builder.label
    @JvmField val accessibilityChannel: Int = builder.accessibilityChannel
}

class FormatBuilder {
    @JvmField var id: String? = null
    @JvmField var sampleMimeType: String? = null
    @JvmField var selectionFlags = 0
    @JvmField var roleFlags = 0
    @JvmField var label: String? = null
    /**
     * This -1 passes straight into a Format when no channel is set.
     */
    @JvmField var accessibilityChannel = -1
}

object MimeTypes {
    /** Lower-cases a MIME type and trims it. */
    @JvmStatic
    fun normalize(mimeType: String?): String? = mimeType?.trim()?.lowercase()
}
