package capture

/** Guarda el CameraCaptureSession.CaptureCallback de una captura. */
class CaptureCallbackHolder(val callback: Any)
