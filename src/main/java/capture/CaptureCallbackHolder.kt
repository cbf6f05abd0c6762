package capture

import android.hardware.camera2.CameraCaptureSession

/** Guarda el CameraCaptureSession.CaptureCallback de una captura. */
class CaptureCallbackHolder(val callback: CameraCaptureSession.CaptureCallback)
