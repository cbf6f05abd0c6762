// Stand-ins for the transport library's client metrics.
package M2

/** Dropped-event metrics, per log source. */
data class a_2(val a: List<Any?>, val b: String?)

/** The dropped events of one log source. */
data class b_2(val a: String, val b: List<d_2>)

/** Why events were dropped; [number] is the value stored in log_event_dropped.reason. */
enum class c_2(val number: Int) {
    MESSAGE_TOO_OLD(1),
}

/** A count of events dropped for one reason. */
data class d_2(val a: Long, val b: Int)
