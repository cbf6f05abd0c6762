package bluetooth

import io.flutter.plugin.common.MethodChannel

/** Informa a Flutter que la conexión falló, con el mensaje de [error]. */
class ErrorReply(val result: MethodChannel.Result, val error: Exception) : Runnable {
    override fun run() = result.error("conexion", error.message, null)
}
