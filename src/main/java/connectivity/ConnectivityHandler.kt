package connectivity

/** Recuerda el último estado de conectividad y avisa a [listener] cuando cambia. */
class ConnectivityHandler(val listener: (Boolean) -> Unit) {
    var lastState: Boolean? = null

    fun dispatch(change: ConnectivityChange) {
        lastState = change.connected
        if (change.connected != change.previous) change.listener(change.connected)
    }
}
