package io.sentry

import java.io.File
import java.io.FilenameFilter

/**
 * Selects the filter's behaviour by a and uses b as its operand.
 */
class l_2(
    @JvmField val a: Int,
    @JvmField val b: Any?,
) : FilenameFilter {

    override fun accept(
        dir: File,
        name: String,
    ): Boolean {
        when (a) {
            0 -> {
                (b as n_2).let { repository ->
                    return repository.b(name)
                }
            }

            else -> {
                // Files named like "1234.jpg" become frames with timestamp 1234. Names that are
                // not numbers are skipped.
                val cache = b as io.sentry.android.replay.ReplayCache
                // Gathers timestamped frames into the cache; the filter itself accepts nothing.
                name.endsWith(".jpg", ignoreCase = false).let { isJpg ->
                    if (isJpg) {
                        File(dir, name).let { file ->
                            val endIndex = file.name.lastIndexOf(".").let { if (it != -1) it else file.name.length }
                            file.name.substring(0, endIndex).toLongOrNull()?.let { timestamp ->
                                io.sentry.android.replay.ReplayFrame(file, timestamp, null)
                                    .let { frame -> cache.L.add(frame) }
                            }
                        }
                    }
                }
                // Always rejects, so listFiles returns an empty array; the call is used only to
                // fill the cache.
                return false
            }
        }
    }
}
