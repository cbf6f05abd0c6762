// Stand-in for the transport library's logger.
package O4

import android.util.Log

object b_2 {
    /** The log tag for [name]. */
    fun q(name: String) = name

    fun i(name: String, format: String, arg: Any?) {
        val tag = q(name)
        if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, String.format(format, arg))
    }

    fun k(name: String, message: String, error: Throwable) {
        Log.e(q(name), message, error)
    }
}
