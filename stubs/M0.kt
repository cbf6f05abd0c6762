// Stand-in for the camera library's executors.
package M0

import java.util.concurrent.Executor

object e_2 {
    /** Runs each task at once, on the calling thread. */
    fun n() = Executor { it.run() }
}
