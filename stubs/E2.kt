// Stand-in for the camera library's release listeners.
package E2

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Kind 9: camera [b] of repository [a] finished releasing; the last one completes the deinit.
 *  Other kinds: the shutdown of [a] finished, so completer [b] is set. */
class a_2(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        if (kind != 9) {
            (b as CallbackToFutureAdapter.Completer<Any?>).set(null)
            return
        }
        val repository = a as L.J_2
        synchronized(repository.a) {
            repository.c.remove(b)
            if (repository.c.isEmpty()) {
                repository.e?.set(null)
                repository.e = null
                repository.d = null
            }
        }
    }
}
