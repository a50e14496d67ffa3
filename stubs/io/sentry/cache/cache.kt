// Stand-in for the error-reporting SDK's disk cache (scope files as JSON under the cache dir), written from this project's callers.
package io.sentry.cache

import io.sentry.SentryLevel
import io.sentry.SentryOptions
import java.io.File

object CacheUtils {
    private fun file(options: SentryOptions, dirName: String, fileName: String): File? =
        options.cacheDirPath?.takeIf { it.isNotEmpty() }?.let { File(File(it, dirName), fileName) }

    @JvmStatic
    fun store(options: SentryOptions, value: Any?, dirName: String, fileName: String) {
        val file = file(options, dirName, fileName) ?: return
        file.parentFile?.mkdirs()
        try {
            file.bufferedWriter().use { options.serializer.e(value, it) }
        } catch (e: Throwable) {
            options.logger.log(SentryLevel.ERROR, e, "Error persisting entity: %s", fileName)
        }
    }

    @JvmStatic
    fun <T, R> read(options: SentryOptions, dirName: String, fileName: String, clazz: Class<T>, elementDeserializer: R?): T? {
        val file = file(options, dirName, fileName)?.takeIf { it.exists() } ?: return null
        return try {
            // elementDeserializer is ignored here, so the file is always read as clazz; the SDK
            // reads it as a collection of that element type when one is given.
            file.bufferedReader().use { options.serializer.deserialize(it, clazz) }
        } catch (e: Throwable) {
            options.logger.log(SentryLevel.ERROR, e, "Error reading entity from scope cache: %s", fileName)
            null
        }
    }

    @JvmStatic
    fun a(options: SentryOptions, dirName: String, fileName: String) {
        file(options, dirName, fileName)?.delete()
    }
}

/** Persists scope values as JSON files in the ".scope-cache" folder. */
class f_2(@JvmField val a: SentryOptions) {
    fun p(fileName: String, value: Any?) = CacheUtils.store(a, value, ".scope-cache", fileName)
}
