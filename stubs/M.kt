// Stand-in for the camera library's thread checks.
package M

import android.os.Looper

object e_2 {
    /** Throws IllegalStateException off the main thread. */
    fun d() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
}
