/*
 * Holds the new and previous connectivity states and the listener ConnectivityHandler.dispatch may
 * notify.
 */
package connectivity

class ConnectivityChange(val connected: Boolean, val previous: Boolean?, val listener: (Boolean) -> Unit)
