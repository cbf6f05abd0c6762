// Stand-ins for the transport library's metrics uploader and event uploader.
package P2

/** [i] is the event store. */
class j_2(val i: Q2.h_2)

/** [b] is the event store; [c] schedules an upload of a transport context. */
class k_2(val b: Q2.h_2, val c: Scheduler) {
    fun interface Scheduler {
        fun a(context: J2.j_2, attempt: Int, force: Boolean)
    }
}
