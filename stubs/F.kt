// Stand-ins for the camera and transport libraries' classes named F.*.
package F

import java.net.URL
import java.util.concurrent.Executor

/** An upload request: [T] the endpoint, [U] the body, [S_3] the API key if any. */
class A0_2(val T: URL, val U: I2.j_2, val S_3: String?)

/** Receives the images a capture delivers. */
interface J_2 {
    fun b(value: u0_2)
}

/** A capture node: [T] counts the image readers handed on to [next], under lock [R]. */
class l0_2(val next: L.f0_2) {
    val R = Any()
    var T = 0

    fun d(reader: L.g0_2) = next.c(reader)
}

/** An image; closing it returns its buffer. */
class u0_2 {
    var closed = false

    fun close() {
        closed = true
    }
}

/** The camera runtime: [a] its camera repository, [d] the executor its shutdown completes on. */
class z_2(val a: L.J_2, val d: Executor) {
    val n = Scheduler()

    class Scheduler {
        var stopped = false

        fun e() {
            stopped = true
        }
    }
}

/** A metrics builder: [T] the per-source metrics, [V] the app namespace. */
class w_2(val kind: Int, val flag: Boolean) {
    var S: Any? = null
    var T: ArrayList<Any?>? = null
    var U: Any? = null
    var V: String? = null
}
