// Stand-ins for the camera library's cameras, camera repository and image readers.
package L

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture

/** A camera; its release completes when [a] is set, once the device has closed. */
class E_2 {
    val a: ResolvableFuture<Any?> = ResolvableFuture.create()

    fun release(): ListenableFuture<Any?> = a
}

/** The cameras by id [b], those still releasing [c], the pending deinit [d] and its completer [e], under lock [a]. */
class J_2 {
    val a = Any()
    val b = LinkedHashMap<String, E_2>()
    val c = HashSet<E_2>()
    var d: ListenableFuture<Any?>? = null
    var e: CallbackToFutureAdapter.Completer<Any?>? = null
}

/** Told when an image reader has an image. */
interface f0_2 {
    fun c(value: g0_2)
}

/** An image reader holding the images not yet acquired. */
class g0_2 {
    val images = ArrayDeque<F.u0_2>()

    /** The newest image, or null; older ones are closed. */
    fun acquireLatestImage(): F.u0_2? {
        val latest = images.removeLastOrNull()
        while (images.isNotEmpty()) images.removeFirst().close()
        return latest
    }
}
