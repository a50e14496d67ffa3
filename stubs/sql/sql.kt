// Stand-in for Room's pooled SQL query with bound arguments, written from this project's callers.
package sql

class SqlQuery private constructor(private val capacity: Int) {
    @JvmField var sql = ""
    @JvmField val args = arrayOfNulls<String>(capacity)

    fun bindString(index: Int, value: String) {
        args[index - 1] = value
    }

    /** Clears the arguments and returns this query to [queryPool] for reuse. */
    fun release() {
        args.fill(null)
        synchronized(queryPool) { queryPool[capacity] = this }
    }

    companion object {
        /** Released queries by argument count, reused by [acquire]. */
        @JvmField val queryPool = java.util.TreeMap<Int, SqlQuery>()

        /**
         * Only a pooled query of exactly [argCount] is reused, while Room takes the smallest
         * pooled one at least that large.
         */
        @JvmStatic
        fun acquire(argCount: Int, sql: String): SqlQuery =
            (synchronized(queryPool) { queryPool.remove(argCount) } ?: SqlQuery(argCount)).also { it.sql = sql }
    }
}
