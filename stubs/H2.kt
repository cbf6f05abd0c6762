// Stand-ins for the transport library's upload backend and its response.
package H2

import com.google.firebase.encoders.DataEncoder

/** An upload's outcome: the status, a redirect target, and the wait before the next request. */
data class b_2(val a: Int, val b: java.net.URL?, val c: Long)

/** The upload backend: [a] encodes the request body, [g] is the read timeout in ms. */
class c_2(val a: DataEncoder, val g: Int)
