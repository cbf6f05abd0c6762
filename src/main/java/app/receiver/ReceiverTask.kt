package app.receiver

import android.content.Context
import app.dispatch.BroadcastHandler
import app.dispatch.ScanExecutorHolder
import bluetooth.ErrorReply
import io.flutter.plugin.common.MethodChannel

/** Tarea posteada, discriminada por [kind]: 18 atiende un broadcast en su holder; 23 informa un error de escritura. */
class ReceiverTask(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            18 -> ((a as BroadcastHandler).holder as ScanExecutorHolder).onBroadcast(b as Context)
            else -> ErrorReply(a as MethodChannel.Result, b as Exception).run()
        }
    }
}
