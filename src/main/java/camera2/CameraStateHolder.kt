package camera2

import android.hardware.camera2.CameraDevice

/** Guarda el CameraDevice.StateCallback de una cámara. */
class CameraStateHolder(val callback: CameraDevice.StateCallback)
