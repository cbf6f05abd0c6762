package camera2

/** Guarda el CameraDevice.StateCallback de una cámara. */
class CameraStateHolder(val callback: Any)
