package camera2

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Estado de la linterna de una cámara y el pedido de encendido pendiente. */
class FlashController(val hasFlashUnit: Boolean, val cameraControl: CameraControl) {
    var active = false
    var torchEnabled = false
    var torchState = 0
        private set
    var pendingCompleter: CallbackToFutureAdapter.Completer<Any?>? = null

    fun updateTorchState(state: Int) {
        torchState = state
    }
}
