package app.tasks

import bluetooth.ScaleManager
import io.flutter.plugin.common.MethodChannel

/** Tarea posteada con un id de conexión: 2 avisa la desconexión a Flutter; 3 responde el id a [target]. */
class KeyedTask(val target: Any, val id: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (target as ScaleManager).eventSink?.success(mapOf("id" to id, "tipo" to "desconectado"))
            else -> (target as MethodChannel.Result).success(id)
        }
    }
}
