// Stand-ins for the location library's result holders and the event store's metrics reader.
package B2

import android.database.Cursor
import io.flutter.plugin.common.MethodChannel

/** A pending location-settings request: [a] is the method result it answers. */
class d_2(val a: MethodChannel.Result)

/** Reads log_event_dropped rows (kind 5) into [map] by log source, then into [builder]'s list. */
class g_2(val store: Q2.h_2, val map: HashMap<Any?, Any?>, val builder: F.w_2, val kind: Int) : (Cursor) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cursor: Cursor): Any? {
        while (cursor.moveToNext()) {
            val events = map.getOrPut(cursor.getString(0)) { ArrayList<M2.d_2>() } as ArrayList<M2.d_2>
            events.add(M2.d_2(cursor.getLong(2), cursor.getInt(1)))
        }
        for ((source, events) in map) builder.T!!.add(M2.b_2(source as String, events as List<M2.d_2>))
        return M2.a_2(builder.T!!, builder.V)
    }
}

/** Location settings [f], applied through [apply] by h. */
class j_2(var f: Any?, private val apply: (Any?) -> Unit) {
    fun h(settings: Any?) = apply(settings)
}
