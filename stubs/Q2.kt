// Stand-in for the transport library's SQLite event store: it creates the tables it uses in the
// database it is given.
package Q2

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** The event store: [S] its clock, [U] its settings. */
class h_2(private val database: SQLiteDatabase, val S: Clock, val U: Config) {
    fun interface Clock {
        fun f(): Long
    }

    /** [d] is how long an event is kept, in ms. */
    class Config(val d: Long)

    init {
        database.execSQL("CREATE TABLE IF NOT EXISTS events (timestamp_ms INTEGER NOT NULL, transport_name TEXT NOT NULL)")
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, " +
                "events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))"
        )
        database.execSQL("CREATE TABLE IF NOT EXISTS global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        database.execSQL(
            "INSERT INTO global_log_event_state SELECT ? WHERE NOT EXISTS (SELECT 1 FROM global_log_event_state)",
            arrayOf<Any>(S.f())
        )
    }

    fun a() = database

    /** Adds [count] events of [logSource] dropped for [reason]. */
    fun f(count: Int, reason: M2.c_2, logSource: String) {
        database.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", arrayOf<Any>(logSource, reason.number))
        database.execSQL(
            "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            arrayOf<Any>(count, logSource, reason.number)
        )
    }

    /** Runs [function] in a transaction and returns its result. */
    fun d(function: (SQLiteDatabase) -> Any?): Any? {
        database.beginTransaction()
        try {
            return function(database).also { database.setTransactionSuccessful() }
        } finally {
            database.endTransaction()
        }
    }

    companion object {
        /** Runs [function] over [cursor], then closes it. */
        fun l(cursor: Cursor, function: (Cursor) -> Any?) = cursor.use(function)
    }
}
