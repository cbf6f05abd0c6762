// Stand-ins for the event store's transport-context loader and a capture request's listener.
package C

import android.database.sqlite.SQLiteDatabase
import androidx.concurrent.futures.CallbackToFutureAdapter

/** Kind 14: every transport that has stored events, as a transport context. */
class g_2(val kind: Int) : (SQLiteDatabase) -> Any? {
    override fun invoke(database: SQLiteDatabase): Any? =
        Q2.h_2.l(database.rawQuery("SELECT DISTINCT transport_name FROM events", arrayOf<String>())) { cursor ->
            ArrayList<J2.j_2>().apply { while (cursor.moveToNext()) add(J2.j_2(cursor.getString(0))) }
        }
}

/** A capture request's listener; [c] completes its future. */
class h_2 {
    var c: CallbackToFutureAdapter.Completer<Any?>? = null
}
