// Stand-in for the Flutter engine's messaging interfaces, written from this project's callers.
package l8

import java.nio.ByteBuffer

fun interface c_2 {
    fun g(message: Any?)
}

interface d_2

fun interface e_2 {
    fun a(reply: ByteBuffer?)
}

interface f_2 {
    fun c(channel: String?, handler: d_2?, taskQueue: ca.c_2?)

    fun d(): ca.c_2?

    fun f(channel: String?, message: ByteBuffer?)

    fun i(channel: String?, handler: d_2?)

    fun o(channel: String?, message: ByteBuffer?, callback: e_2?)
}

class k

fun interface l_2 {
    fun a(message: Any?): ByteBuffer
}

interface o_2 {
    fun a(result: Any?)

    fun b(code: String?, message: String?, details: Any?)
}
