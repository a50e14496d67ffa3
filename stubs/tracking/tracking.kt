// Stand-in for a database's table invalidation tracker and its observers, written from this project's callers.
package tracking

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import query.SimpleQuery
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

/** A database over [db]; readers take [closeLock]'s read side while it may not close. */
class TrackedDatabase(@JvmField val db: SQLiteDatabase) {
    @JvmField val closeLock = ReentrantReadWriteLock()
    private val helper = OpenHelper(db)

    fun openHelper(): OpenHelper = helper

    fun query(query: SimpleQuery, args: Array<String>?): Cursor = db.rawQuery(query.sql, args)
}

class OpenHelper(private val db: SQLiteDatabase) {
    private val writable = WritableDb(db)

    fun writableDb(): WritableDb = writable
}

class WritableDb(private val db: SQLiteDatabase) {
    fun isInTransaction(): Boolean = db.inTransaction()

    fun beginTransaction() = db.beginTransaction()

    fun markTransactionSuccessful() = db.setTransactionSuccessful()

    fun endTransaction() = db.endTransaction()
}

/** Tracks table changes in [database]; [pendingRefresh] is set when a check is due. */
class TableChangeTracker(@JvmField val database: TrackedDatabase) {
    @JvmField val pendingRefresh = AtomicBoolean(false)
    @JvmField val observers = LinkedHashMap<Any, ObserverEntry>()
    @JvmField var cleanupStatement: SQLiteStatement? = null

    /** Ready once set up, i.e. once its [cleanupStatement] is compiled. */
    fun isReady(): Boolean = cleanupStatement != null
}

/** An observer of the tables [tableIds] (named [tableNames]); each notification that touches them is kept in [invalidated]. */
class ObserverEntry(@JvmField val tableIds: IntArray, @JvmField val tableNames: Array<String>) {
    @JvmField val invalidated = ArrayList<Set<String>>()

    fun notifyTables(ids: Set<Int>) {
        val names = tableIds.indices.filter { tableIds[it] in ids }.map { tableNames[it] }.toSet()
        if (names.isNotEmpty()) invalidated.add(names)
    }
}
