// Stand-ins for the camera library's settable future and surface output.
package T

import androidx.concurrent.futures.CallbackToFutureAdapter

/** A settable future; [p] completes it. */
class j_2 {
    var p: CallbackToFutureAdapter.Completer<Any?>? = null
}

/** A surface output; [c0] completes its close future. */
class l {
    var c0: CallbackToFutureAdapter.Completer<Any?>? = null
}
