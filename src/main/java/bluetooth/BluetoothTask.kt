/*
 * Runs one Bluetooth job on a worker thread, chosen by kind: kind 0 writes a byte payload to an
 * open socket, and any other kind connects to the device at the given address. The connect path
 * retries manager.connectToDevice until it gets a socket or a 25 s budget runs out. It then
 * registers the socket in manager.sockets under a new id and starts a SocketReader thread for it.
 * Outcomes are reported by posting a task carrying result to manager.mainHandler, so the channel
 * reply happens on the main looper.
 */
package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import app.receiver.ReceiverTask
import app.reply.ReplyTask
import app.tasks.KeyedTask
import app.threads.ThreadRunner
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.io.Serializable
import java.util.Locale

/** Tarea de hilo (write balanza / connect), discriminada por kind. */
class BluetoothTask(
    val target: Any,
    val payload: Serializable,
    val manager: ScaleManager,
    val result: MethodChannel.Result,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                try {
                    (target as BluetoothSocket).outputStream.write(payload as ByteArray)
                    manager.mainHandler.post(ReplyTask(1, result))
                } catch (e: IOException) {
                    manager.mainHandler.post(ReceiverTask(23, result, e))
                }
            }
            else -> {
                val adapter = target as BluetoothAdapter
                val address = payload as String
                try {
                    val device = adapter.getRemoteDevice(address)
                    // Discovery is cancelled before any attempt, since an active scan slows RFCOMM
                    // connects.
                    adapter.cancelDiscovery()

                    // Reintenta la conexión dentro de un margen total de 25 s;
                    // cada intento dura como máximo 15 s.
                    val deadline = System.currentTimeMillis() + 25000L
                    var connectedSocket: BluetoothSocket? = null
                    while (connectedSocket == null) {
                        val remainingBudget = deadline - System.currentTimeMillis()
                        if (remainingBudget <= 0) break

                        val attemptStartedAt = System.currentTimeMillis()
                        // Each attempt gets min(15000, remaining budget): a first attempt failing
                        // at 15 s leaves about 10000 ms for the next one, and connectToDevice may
                        // end it sooner through its lastSeen rule.
                        val attempt = manager.connectToDevice(
                            address.uppercase(Locale.ROOT),
                            minOf(15000L, remainingBudget),
                            ServiceSocketSupplier(device, 0),
                        )
                        connectedSocket = attempt

                        // Si el intento falló en menos de 500 ms, esperar antes de reintentar.
                        if (connectedSocket == null &&
                            System.currentTimeMillis() - attemptStartedAt < 500L
                        ) {
                            // A fast failure (for example 100 ms) sleeps 1 s before the budget is
                            // checked again, so the loop does not spin.
                            Thread.sleep(1000L)
                        }
                    }

                    // Null here means the budget ran out; the thrown IOException goes to the catch
                    // below and is reported through ErrorReply.
                    val socket = connectedSocket ?: throw IOException(
                        "La balanza no aceptó la conexión"
                    )
                    val dispatchId = manager.nextId.incrementAndGet()
                    // The socket is stored before the reader starts, so SocketReader's
                    // closeSocket(id) finds it.
                    manager.sockets[dispatchId] = socket
                    ThreadRunner.start("balanza-leer-$dispatchId", SocketReader(socket, manager, dispatchId))
                    manager.mainHandler.post(KeyedTask(result, dispatchId, 3))
                } catch (e: Exception) {
                    // This also catches an IllegalArgumentException from getRemoteDevice on a
                    // malformed address and an interrupted sleep.
                    manager.mainHandler.post(ErrorReply(result, e))
                }
            }
        }
    }
}
