// Stand-in for a SQLite open helper and its configuration, written from this project's callers.
package K3

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.dispatch.HelperHolder

/** [E] context, [F] database name, [G] version, [H] no-backup directory wanted, [I] data loss allowed on recovery, [K] write-ahead logging. */
class f_2(
    @JvmField val E: Context,
    @JvmField val F: String?,
    @JvmField val G: Int,
    @JvmField val H: Boolean,
    @JvmField val I: Boolean,
    @JvmField val K: Boolean,
)

/** Hands the database it opens to [holder]. */
class e_2(context: Context, name: String?, @JvmField val holder: HelperHolder, version: Int, @JvmField val allowDataLossOnRecovery: Boolean) :
    SQLiteOpenHelper(context, name, null, version) {
    override fun onCreate(db: SQLiteDatabase) { holder.value = db }

    /**
     * Upgrades do nothing in this stub; the androidx framework helper forwards them to its
     * callback.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun onOpen(db: SQLiteDatabase) { holder.value = db }
}
