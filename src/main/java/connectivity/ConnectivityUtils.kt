/*
 * Builds a ConnectivityChange from the system ConnectivityManager, which
 * ConnectivityHandler.dispatch compares with the previous state.
 */
package connectivity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

object ConnectivityUtils {
    /** Lee del ConnectivityManager si hay una red conectada. */
    @Suppress("DEPRECATION")
    fun describe(context: Context, intent: Intent?, lastState: Boolean?, listener: (Boolean) -> Unit): ConnectivityChange {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network counts as disconnected, so null gives false.
        return ConnectivityChange(manager.activeNetworkInfo?.isConnected == true, lastState, listener)
    }
}
