// Stand-in for the camera library's logger.
package N3

import android.util.Log

object d_2 {
    fun R(tag: String, message: String) = Log.w(tag, message)
}
