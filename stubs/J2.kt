// Stand-in for the transport library's transport context.
package J2

data class j_2(val a: String)
