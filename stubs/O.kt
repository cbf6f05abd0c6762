// Stand-in for the camera library's immediate futures.
package O

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture

object k_2 {
    /** A future already done, with null. */
    val T: ListenableFuture<Any?> = ResolvableFuture.create<Any?>().apply { set(null) }
}
