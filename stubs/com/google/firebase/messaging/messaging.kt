// Stand-in for Firebase Cloud Messaging and the view-model provider it is bundled with, written from this project's callers.
package com.google.firebase.messaging

import android.content.Intent
import androidx.lifecycle.k0_2
import androidx.lifecycle.m0_2
import androidx.lifecycle.o0_2
import com.google.android.gms.internal.measurement.o_2
import kotlin.reflect.KClass

class FirebaseMessaging {
    @JvmField
    val f = AutoInit()

    @JvmField
    var token: String? = null

    fun k(enabled: Boolean) {
        f.enabled = enabled
    }

    fun i(token: String?) {
        this.token = token
    }

    companion object {
        private val instance by lazy { FirebaseMessaging() }

        @JvmStatic
        fun d(): FirebaseMessaging = instance
    }
}

class AutoInit {
    @JvmField
    var enabled = true

    fun n(): Boolean = enabled
}

/** A token listener registered with the instance id; it hands new tokens to [a]. */
class l_2(@JvmField val a: FirebaseMessaging)

class ResultSource {
    @JvmField
    var result: Any? = null

    @JvmField
    var done = false

    fun d(value: Any?) {
        result = value
        done = true
    }
}

/** An intent being processed by the messaging service and the source its completion is reported to. */
class I_2(@JvmField val a: Intent, @JvmField val b: ResultSource)

open class i_2 {
    @JvmField
    val handled = ArrayList<Intent>()

    open fun handleIntent(intent: Intent) {
        handled.add(intent)
    }
}

/** Measurement runtime values: [N] copies, [O] sets a value, [I] marks keys set here. */
class y_2 {
    @JvmField
    val values = HashMap<String, o_2>()

    @JvmField
    val I = HashMap<String, Boolean>()

    fun N(): y_2 = y_2().also { it.values.putAll(values); it.I.putAll(I) }

    fun O(key: String, value: o_2) {
        values[key] = value
    }
}

/** Gives the view model stored under a key, creating it with the factory on first request. */
class h_2(@JvmField val a: o0_2, @JvmField val b: m0_2, @JvmField val c: j2.c_2) {
    fun u(modelClass: KClass<*>, key: String): k0_2 = a.map.getOrPut(key) { b.create(modelClass, c) }
}
