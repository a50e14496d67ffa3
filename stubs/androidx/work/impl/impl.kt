// Stand-in for the work manager's Room database, written from this project's callers; it runs on a real SQLiteDatabase.
package androidx.work.impl

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import sql.SqlQuery

/** Creates the Preference table of its schema when [db] lacks it. */
open class WorkDatabase(@JvmField val db: SQLiteDatabase) {
    init {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))")
    }

    fun b() = check(db.isOpen) { "Cannot access database on a closed connection." }
    fun c() = db.beginTransaction()
    fun p() = db.setTransactionSuccessful()
    fun k() = db.endTransaction()
    fun n(query: SqlQuery, signal: CancellationSignal?): Cursor = db.rawQuery(query.sql, query.args, signal)
}
