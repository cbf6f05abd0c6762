package app.reply

import io.flutter.plugin.common.MethodChannel

/** Responde null a [result] en el hilo principal (kind 1: escritura completada). */
class ReplyTask(val kind: Int, val result: MethodChannel.Result) : Runnable {
    override fun run() = result.success(null)
}
