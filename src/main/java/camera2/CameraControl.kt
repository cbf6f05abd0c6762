package camera2

import android.hardware.camera2.CameraManager

/** Control de la linterna de la cámara [cameraId]. */
class CameraControl(val manager: CameraManager, val cameraId: String) {
    fun setTorch(enabled: Int) = manager.setTorchMode(cameraId, enabled != 0)
}
