// Stand-in for a plain SQL query, written from this project's callers.
package query

class SimpleQuery(@JvmField val sql: String)
