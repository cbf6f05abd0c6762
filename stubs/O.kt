// Stand-in for the camera library's immediate futures.
package O

import androidx.concurrent.futures.ResolvableFuture

object k_2 {
    /** A future already done, with null. */
    val T: a3.b_2 = ResolvableFuture.create<Any?>().apply { set(null) }
}
