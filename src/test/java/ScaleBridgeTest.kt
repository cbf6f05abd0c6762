/*
 * Starts the app with Bluetooth on and subscribes the Reply sink events to the scale event
 * channel. It then finds the ScaleManager as the holder of the one registered BroadcastHandler.
 * Each test calls a method of the balanza channel (activado, emparejados, conectar, escribir,
 * cerrar, cerrarTodo) and checks the replies. It also checks the events received and the manager's
 * sockets and lastSeen maps. Robolectric's shadow RFCOMM socket for SPP_UUID gives the test the
 * connection's output sink and input feeder. conectar replies from another thread, so its reply is
 * awaited. The timing tests call connectToDevice on a worker while the main looper keeps running.
 */
import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import app.dispatch.BroadcastHandler
import bluetooth.ScaleManager
import bluetooth.ServiceSocketSupplier
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScaleBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The !! fails at construction if the application has no BluetoothManager.
     */
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val address = "00:11:22:AA:BB:CC"
    private val device = adapter.getRemoteDevice(address)
    /**
     * This is the sink given to onListen; every "datos" or "desconectado" event from the manager
     * lands here.
     */
    private val events = Reply()
    private lateinit var messenger: BinaryMessenger
    private lateinit var manager: ScaleManager

    @Before
    fun start() {
        shadowOf(adapter).setEnabled(true)
        // The channel handlers and the receiver looked up below exist only once the app has
        // started.
        messenger = startApp()
        (messenger.handlers["com.syncronize.app/balanza/eventos"] as EventChannel.StreamHandler).onListen(null, events)
        // single() fails unless exactly one registered receiver is a BroadcastHandler.
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.single { it is BroadcastHandler }
        manager = (receiver as BroadcastHandler).holder as ScaleManager
    }

    /** The socket Robolectric hands out for every RFCOMM connect. */
    private fun socket() = shadowOf(device.createRfcommSocketToServiceRecord(ScaleManager.SPP_UUID))

    /**
     * Waits for the asynchronous reply and returns its one value, the new connection's id.
     */
    private fun connect() = messenger.call("balanza", "conectar", mapOf("address" to address)).await().single()

    @Test
    fun activadoTellsWhetherBluetoothIsOn() {
        // The reply follows the adapter's enabled state at the time of the call, not at start.
        assertEquals(listOf(true), messenger.call("balanza", "activado").replies)
        shadowOf(adapter).setEnabled(false)
        assertEquals(listOf(false), messenger.call("balanza", "activado").replies)
    }

    @Test
    fun emparejadosListsBondedDevicesOrReportsAMissingPermission() {
        shadowOf(device).setName("Balanza 1")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Each bonded device is replied as a map with "name" and "address".
        assertEquals(listOf(listOf(mapOf("name" to "Balanza 1", "address" to address))), messenger.call("balanza", "emparejados").replies)

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(device).setShouldThrowSecurityExceptions(true)
        // With the permission denied, the SecurityException becomes an error reply with code
        // permiso and the message shown.
        assertEquals(listOf("error permiso: Bluetooth connect permission required."), messenger.call("balanza", "emparejados").replies)
    }

    @Test
    fun conectarRepliesTheNewIdOrAnError() {
        // A malformed address is rejected at once with code direccion, before any connect thread
        // starts.
        assertEquals(listOf("error direccion: Dirección inválida: 00:11"), messenger.call("balanza", "conectar", mapOf("address" to "00:11")).replies)
        // Ids count up from 1, one per successful connect.
        assertEquals(1, connect())
        assertEquals(2, connect())
    }

    @Test
    fun conectarFailureRepliesConexion() {
        device.createRfcommSocketToServiceRecord(ScaleManager.SPP_UUID).close()
        val reply = messenger.call("balanza", "conectar", mapOf("address" to address))
        // Every attempt fails at once; interrupting the retry wait ends the connect task.
        Thread.sleep(300)
        // The 300 ms sleep lets the task reach its retry wait; single() requires exactly one
        // thread with this name.
        Thread.getAllStackTraces().keys.single { it.name == "balanza-conectar" }.interrupt()
        // The InterruptedException's message becomes the error text, with code conexion.
        assertEquals(listOf("error conexion: sleep interrupted"), reply.await())
    }

    @Test
    fun escribirWritesToAKnownConnection() {
        // No connection exists yet, so id 1 is unknown.
        assertEquals(listOf("error conexion: La conexión 1 no existe"), messenger.call("balanza", "escribir", mapOf("id" to 1, "bytes" to byteArrayOf(1))).replies)
        val id = connect()
        // A successful write replies null, and its bytes reach the sink in order: 80, then 10.
        assertEquals(listOf(null), messenger.call("balanza", "escribir", mapOf("id" to id, "bytes" to byteArrayOf(80, 10))).await())
        val sink = socket().outputStreamSink
        assertEquals(80, sink.read())
        assertEquals(10, sink.read())

        sink.close()
        // Once the sink is closed, the write's IOException message is replied as a conexion error.
        assertEquals(listOf("error conexion: Pipe closed"), messenger.call("balanza", "escribir", mapOf("id" to id, "bytes" to byteArrayOf(1))).await())
    }

    @Test
    fun receivedBytesAndTheReaderEndBecomeEvents() {
        val id = connect()
        // Bytes fed to the input stream come out as one "datos" event with the id, the kind and
        // the bytes.
        socket().inputStreamFeeder.apply { write(byteArrayOf(7, 8, 9)); flush() }
        val datos = events.await().single() as Map<*, *>
        assertEquals(listOf(id, "datos"), listOf(datos["id"], datos["tipo"]))
        assertArrayEquals(byteArrayOf(7, 8, 9), datos["bytes"] as ByteArray)

        socket().inputStreamFeeder.close()
        // Closing the feeder ends the reader, which sends "desconectado" as the second event and
        // drops the socket from manager.sockets.
        assertEquals(mapOf("id" to id, "tipo" to "desconectado"), events.await(2)[1])
        assertTrue(manager.sockets.isEmpty())
    }

    @Test
    fun cerrarAndCerrarTodoCloseConnections() {
        val first = connect()
        val second = connect()
        assertEquals(listOf(null), messenger.call("balanza", "cerrar", mapOf("id" to first)).replies)
        // cerrar removes only the id it is given; cerrarTodo then empties the map.
        assertEquals(setOf(second), manager.sockets.keys)
        assertEquals(listOf(null), messenger.call("balanza", "cerrarTodo").replies)
        assertTrue(manager.sockets.isEmpty())
    }

    @Test
    fun aclBroadcastsKeepTheLastMark() {
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        // Broadcasts are delivered on the main looper, so it must idle before lastSeen is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(manager.lastSeen.containsKey(address))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // An ACL disconnect removes the address that the connect had added.
        assertFalse(manager.lastSeen.containsKey(address))
    }

    /** Runs connectToDevice on a worker, as the connect task does, and returns its socket and time taken. */
    private fun timedConnect(maxTimeoutMs: Long): Pair<Any?, Long> {
        // blockConnect makes connect() hang, so only the manager closing the socket can end it.
        socket().blockConnect()
        val startedAt = System.currentTimeMillis()
        // "pending" stays if the worker never assigns, which sets it apart from a null socket.
        var result: Any? = "pending"
        val worker = Thread { result = manager.connectToDevice(address, maxTimeoutMs, ServiceSocketSupplier(device, 0)) }
        worker.start()
        // The main looper keeps running on this thread while the worker's connect waits.
        runMainLooperUntil(10) { !worker.isAlive }
        return result to System.currentTimeMillis() - startedAt
    }

    @Test
    fun aBlockedConnectIsClosedAtItsTimeout() {
        val (socket, took) = timedConnect(500)
        assertNull(socket)
        // With a 500 ms limit the blocked connect must end between 500 and 2500 ms, with no
        // socket.
        assertTrue("took $took ms", took in 500..2500)
    }

    @Test
    fun aBlockedConnectEnds3SecondsAfterAnAclMark() {
        // The mark is set 200 ms ahead. The test expects an end near 3200 ms, well before the 8000
        // ms limit, so the mark sets the shorter deadline.
        manager.lastSeen[address] = System.currentTimeMillis() + 200
        val (socket, took) = timedConnect(8000)
        assertNull(socket)
        // The 3000 to 5000 ms window holds the expected end of about 3200 ms, plus slack for
        // scheduling.
        assertTrue("took $took ms", took in 3000..5000)
    }
}
