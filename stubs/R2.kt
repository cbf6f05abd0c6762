// Stand-in for the transport library's critical section.
package R2

interface b_2 {
    fun a(): Any?
}
