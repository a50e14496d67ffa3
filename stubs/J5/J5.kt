// Stand-in for the analytics measurement service's controller, storage, logger and flags, written from this project's callers.
package J5

import android.os.Bundle

enum class y0_2 { UNINITIALIZED, POLICY, DENIED, GRANTED }

object A0_2 {
    /** Maps a one-character consent code: '+' granted, '0' denied, '1' policy, anything else uninitialized. */
    @JvmStatic
    fun b(code: Char): y0_2 = when (code) {
        '+' -> y0_2.GRANTED
        '0' -> y0_2.DENIED
        '1' -> y0_2.POLICY
        else -> y0_2.UNINITIALIZED
    }
}

class y_2(@JvmField var value: Boolean) {
    companion object {
        @JvmField val r0 = y_2(false)
    }
}

class Flag(@JvmField var value: Boolean = false) {
    fun a(v: Boolean) {
        value = v
    }

    fun b(): Boolean = value
}

class LongValue(@JvmField var value: Long = 0L) {
    fun h(v: Long) {
        value = v
    }
}

class TextValue(@JvmField var value: String? = null) {
    fun u(): String? = value
}

/** Session storage: a session has timed out when more than [timeout] ms passed since [V]. */
class X {
    @JvmField val R = Flag()
    @JvmField val V = LongValue()
    @JvmField val W = LongValue()
    @JvmField val b0 = TextValue()
    @JvmField var timeout = 1800000L

    fun C0(timeMillis: Long): Boolean = timeMillis - V.value > timeout
}

class LogChannel {
    @JvmField val lines = ArrayList<String>()

    fun g(message: String) {
        lines.add(message)
    }

    fun h(message: String, value: Any?) {
        lines.add("$message: $value")
    }
}

class P_2 {
    @JvmField val S = LogChannel()
}

class Config {
    fun I0(packageName: String?, flag: y_2): Boolean = flag.value
}

class Uploader {
    @JvmField var resets = 0

    fun G0() {
        resets++
    }
}

class o0_2 {
    @JvmField val K = Config()
    @JvmField val uploader = Uploader()
    @JvmField var enabled = true

    fun o(): Uploader = uploader

    fun h(): Boolean = enabled
}

/** Records user properties and events as (time, name, value, origin). */
class EventLog {
    @JvmField val properties = ArrayList<List<Any?>>()
    @JvmField val events = ArrayList<List<Any?>>()

    fun F0(timeMillis: Long, value: Any?, origin: String, name: String) {
        properties.add(listOf(timeMillis, name, value, origin))
    }

    fun E0(timeMillis: Long, params: Bundle, origin: String, name: String) {
        events.add(listOf(timeMillis, name, params, origin))
    }
}

class n1_2(@JvmField var F: Any?) {
    @JvmField val storage = X()
    @JvmField val logger = P_2()
    @JvmField val log = EventLog()

    fun x0() {}

    fun E0() {}

    fun v0(): X = storage

    fun f(): P_2 = logger

    fun y0(): EventLog = log
}
