package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.device.MultiDispatchAdapter
import app.device.ReceiverCompat
import app.dispatch.BroadcastHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Gestor de balanzas Bluetooth (bridge con Flutter). */
class ScaleManager(messenger: BinaryMessenger, val context: Context) {

    companion object {
        // UUID estándar SPP (Serial Port Profile)
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    var eventSink: EventChannel.EventSink? = null

    /**
     * Flutter results and the event sink are used from the main thread, so workers post here.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Written by connect workers and removed by reader threads, hence concurrent.
     */
    val sockets = ConcurrentHashMap<Int, BluetoothSocket>()
    val nextId = AtomicInteger(0)
    // Última marca de tiempo por dirección de dispositivo. [connectToDevice]
    // abandona un intento 3 s después de la marca (o del inicio del intento).
    val lastSeen = ConcurrentHashMap<String, Long>()

    init {
        // Escuchar eventos de conexión/desconexión bluetooth del sistema
        val bluetoothReceiver = BroadcastHandler(this, 1)

        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        }
        // From API 33, runtime receivers must declare an export flag, so ReceiverCompat handles
        // registration there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.register(context, bluetoothReceiver, filter)
        } else {
            context.registerReceiver(bluetoothReceiver, filter)
        }

        MethodChannel(messenger, "com.syncronize.app/balanza").setMethodCallHandler(
            MultiDispatchAdapter(this, 25)
        )

        EventChannel(messenger, "com.syncronize.app/balanza/eventos").setStreamHandler(
            EventStreamHandler(this)
        )
    }

    /**
     * Conecta el socket que crea [socketSupplier]. Un sondeo cada 200 ms cierra
     * el socket si pasaron [maxTimeoutMs] desde el inicio, o si hay una marca en
     * [lastSeen] para [address] y pasaron más de 3 s desde ella (o desde el
     * inicio, lo que sea posterior). En ese caso, o si connect() falla, retorna null.
     */
    fun connectToDevice(
        address: String,
        maxTimeoutMs: Long,
        socketSupplier: ServiceSocketSupplier,
    ): BluetoothSocket? {
        // Shared by the connecting thread and the main-thread poll. lock decides which of done or
        // timedOut wins, and only one can be set.
        var socket: BluetoothSocket? = null
        val lock = Any()
        var done = false
        var timedOut = false
        // Inicio del intento de conexión.
        val startedAt = System.currentTimeMillis()

        val timeout = object : Runnable {
            override fun run() {
                val now = System.currentTimeMillis()
                val lastSeenAt = lastSeen[address]
                val keepWaiting = if (lastSeenAt != null) {
                    // Con marca: esperar mientras no pasen 3 s desde la marca
                    // (o el inicio) ni se alcance el máximo.
                    now - maxOf(lastSeenAt, startedAt) <= 3_000 && now - startedAt < maxTimeoutMs
                } else {
                    now - startedAt < maxTimeoutMs
                }
                if (!keepWaiting) {
                    synchronized(lock) {
                        if (done) return
                        timedOut = true
                    }
                    try {
                        // Closing the socket makes the blocked connect() on the other thread fail.
                        socket?.close()
                    } catch (e: IOException) {
                    }
                    return
                }
                mainHandler.postDelayed(this, 200)
            }
        }

        try {
            socket = socketSupplier() as BluetoothSocket
            // Polling starts only once the socket exists, so a timeout always has something to
            // close.
            mainHandler.postDelayed(timeout, 200)
            socket.connect()
            mainHandler.removeCallbacks(timeout)

            // removeCallbacks cannot stop a poll already running. If that poll set timedOut first,
            // the socket is treated as failed even though connect() returned.
            val connectionAccepted = synchronized(lock) {
                if (timedOut) false else {
                    // Marcar completado dentro del lock así el timeout no cerrará el socket.
                    done = true
                    true
                }
            }

            if (connectionAccepted) {
                return socket
            }

            try {
                socket?.close()
            } catch (e: IOException) {
            }
        } catch (e: Exception) {
            // Also covers a supplier that throws or returns something other than a socket.
            mainHandler.removeCallbacks(timeout)
            try {
                socket?.close()
            } catch (e: IOException) {
            }
        }
        return null
    }

    /** Cierra el socket de una balanza por id, si sigue abierto. */
    fun closeSocket(id: Int) {
        try {
            // Removing first makes a second call do nothing; close errors are ignored.
            sockets.remove(id)?.close()
        } catch (e: IOException) {
        }
    }

    fun getBluetoothAdapter(): BluetoothAdapter? {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // Null when the service or the adapter is unavailable.
        return bluetoothManager?.adapter
    }

}
