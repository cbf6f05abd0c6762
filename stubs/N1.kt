// Stand-ins for the media library's samples and sample writer.
package N1

import java.io.OutputStream

/** A sample: [c] holds [a] bytes of data for time [b]; [d] is when it was received. */
class a_2(val a: Int, val b: Long, val c: ByteArray, val d: Long)

/** A sample's time and data. */
class g_2(val a: Long, val b: ByteArray)

/** Keeps every sample in [c] and writes those passed to a() to [out]; [j] is the time threshold. */
class h_2(val out: OutputStream, var j: Long) {
    val c = ArrayList<g_2>()

    fun a(sample: g_2) = out.write(sample.b)
}
