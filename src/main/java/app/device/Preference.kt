package app.device

import androidx.work.impl.WorkDatabase

/** A row of the work database's Preference table. */
class Preference(@JvmField val key: String, @JvmField val longValue: Long?)

/** Inserts preferences into the database, replacing a row with the same key. */
class PreferenceInserter(@JvmField val database: WorkDatabase) {
    fun insert(preference: Preference) {
        // INSERT OR REPLACE overwrites any row with the same key; use closes the statement even on
        // failure.
        database.db.compileStatement("INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)").use {
            it.bindString(1, preference.key)
            // A null longValue is stored as SQL NULL, because bindLong needs a value.
            if (preference.longValue == null) it.bindNull(2) else it.bindLong(2, preference.longValue)
            it.executeInsert()
        }
    }
}
