package io.sentry

import io.sentry.protocol.SentryId
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** The README's example: N1_2 kind 7 stores the replay id in the scope cache. */
class ExampleTest {
    @Test
    fun n1_4_replayIdPersisted() {
        val dir = Files.createTempDirectory("example-cache").toFile()
        val options = SentryOptions().apply { cacheDirPath = dir.path }
        N1_2(io.sentry.cache.f_2(options), 7, SentryId("0123456789abcdef0123456789abcdef")).run()
        val text = File(dir, ".scope-cache/replay.json").readText()
        println(text)
        // The id is stored as a bare JSON string, so the file holds only the quoted 32 hex digits.
        assertEquals("\"0123456789abcdef0123456789abcdef\"", text)
    }
}
