// Stand-ins for the transport library's request body and response parser.
package I2

import org.json.JSONObject
import java.io.Reader

/** A batch of log requests to upload. */
class j_2(val a: List<Any?>)

/** A parsed upload response: [a] is the wait before the next request, in ms. */
class n_2(val a: Long) {
    companion object {
        fun a(reader: Reader) = n_2(JSONObject(reader.readText()).optLong("nextRequestWaitMillis"))
    }
}
