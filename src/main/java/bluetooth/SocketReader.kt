/*
 * Runs on its own thread and reads the scale socket until end of stream or an IOException. Each
 * chunk is posted to the main handler with the socket id. It then closes and unregisters the
 * socket and posts a KeyedTask for that id.
 */
package bluetooth

import android.bluetooth.BluetoothSocket
import app.dispatch.DispatchTask
import app.tasks.KeyedTask
import java.io.IOException

/** Tarea de hilo (leer socket balanza). */
class SocketReader(
    val socket: BluetoothSocket,
    val manager: ScaleManager,
    val id: Int,
) : () -> Unit {
    override fun invoke() {
        val buffer = ByteArray(1024)
        try {
            val input = socket.inputStream
            while (true) {
                val bytesRead = input.read(buffer)
                if (bytesRead < 0) break
                // The copy is needed because the next read reuses buffer; a 7-byte read yields a
                // 7-byte array.
                val data = buffer.copyOf(bytesRead)
                manager.mainHandler.post(DispatchTask(manager, id, data, 1))
            }
        } catch (e: IOException) {
            // Socket cerrado o error de conexión
        }
        manager.closeSocket(id)
        manager.mainHandler.post(KeyedTask(manager, id, 2))
    }
}
