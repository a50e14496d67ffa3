package app.bridge

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A shared-preferences store guarded by lock [a]; b() and c() read the saved default account and
 * options, each stored under its prefix plus the id saved as "defaultAccount".
 */
class b_2(@JvmField val b: SharedPreferences) {
    @JvmField val a = ReentrantLock()

    fun b(): String? = saved("account:")

    fun c(): String? = saved("options:")

    /**
     * Two reads under one lock: the default account id, then the prefixed key. Null when either is
     * missing.
     */
    private fun saved(prefix: String): String? = a.withLock {
        b.getString("defaultAccount", null)?.let { b.getString(prefix + it, null) }
    }

    companion object {
        @JvmStatic
        fun a(context: Context): b_2 =
            b_2((context.applicationContext ?: context).getSharedPreferences("app.bridge.store", Context.MODE_PRIVATE))
    }
}
