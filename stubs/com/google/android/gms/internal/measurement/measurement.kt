// Stand-in for the Play services measurement internals (flags, settings lookups, script handlers), written from this project's callers.
package com.google.android.gms.internal.measurement

import android.content.ContentResolver
import android.net.Uri
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object B4_2 {
    @JvmField var enabled = false

    @JvmStatic
    fun a(): Boolean = enabled
}

fun interface C_2 {
    fun m(value: o_2): com.google.firebase.messaging.y_2
}

object C1_2 {
    @JvmField val a: Uri = Uri.parse("content://com.google.android.gsf.gservices")
}

object D1_2 {
    @JvmField val a = F1_2()
}

/** The settings cache: [c] all values, [d]..[g] typed values, [h] the reset token, [i] the bulk-loaded prefixes. */
class F1_2 {
    @JvmField var a = false
    @JvmField val b = AtomicBoolean()
    @JvmField var c: HashMap<Any?, Any?>? = null
    @JvmField val d = HashMap<Any?, Any?>()
    @JvmField val e = HashMap<Any?, Any?>()
    @JvmField val f = HashMap<Any?, Any?>()
    @JvmField val g = HashMap<Any?, Any?>()
    @JvmField var h: Any? = null
    @JvmField var i: Array<String> = arrayOf()
}

/** Reads (key, value) rows from the settings provider; a missing provider throws [J1_2]. */
object G1 {
    @JvmStatic
    fun a(resolver: ContentResolver, key: String): String? = query(resolver, C1_2.a, arrayOf(key))[key] as String?

    @JvmStatic
    fun b(resolver: ContentResolver, prefixes: Array<String>): HashMap<Any?, Any?> =
        query(resolver, Uri.withAppendedPath(C1_2.a, "prefix"), prefixes)

    private fun query(resolver: ContentResolver, uri: Uri, args: Array<String>): HashMap<Any?, Any?> {
        val cursor = resolver.query(uri, null, null, args, null) ?: throw J1_2("Unable to query $uri")
        val values = HashMap<Any?, Any?>()
        cursor.use { while (it.moveToNext()) values[it.getString(0)] = it.getString(1) }
        return values
    }
}

object H1_2 {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun y(future: CompletableFuture<*>, response: Any?) = (future as CompletableFuture<Any?>).complete(response)

    @JvmStatic
    fun z(future: CompletableFuture<*>, failure: Throwable?) = future.completeExceptionally(failure ?: NullPointerException())
}

class J1_2(message: String) : Exception(message)

/** An owner holding a context in [E] and a collaborator in [F]. */
class O1_2(@JvmField var E: Any?, @JvmField var F: Any?)

open class o_2

object Q1_2 {
    @JvmStatic
    fun k(value: Any?): Int = (value as Number).toInt()
}

/** A script event whose state [b] handlers may change. */
class c_2(@JvmField var b: d_2)

open class d_2 : Cloneable {
    public override fun clone(): Any = super.clone()
}

class g3_2(@JvmField val event: c_2)

class h_2(@JvmField val E: Any?)

fun interface p_2 {
    fun b(runtime: com.google.firebase.messaging.y_2, args: List<g3_2>): Any?
}

object v4_2 {
    @JvmField val F = AtomicReference<Any?>(y4_2())
}

class y4_2
