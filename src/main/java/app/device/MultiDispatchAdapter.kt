/*
 * Routes many unrelated callback interfaces through one class: each instance keeps only a target
 * object and an integer kind, and each overridden method casts target, and sometimes its argument,
 * to the type that kind expects before acting. Kinds 14 to 16 of a() run SQL transactions on a
 * database obtained from the target. sendRequest posts a gzip-compressed JSON body over HTTP and
 * maps write failures to status codes. attachCompleter stores a future completer on the target and
 * returns a label. onMethodCall answers Flutter channel calls for Bluetooth scale sockets. A kind
 * that does not match the callback's expected target type fails at the cast with
 * ClassCastException.
 */
package app.device

import F.A0_2
import F.J_2
import F.l0_2
import F.u0_2
import F.z_2

import L.f0_2
import L.g0_2

import L0.C_2
import L0.E_2
import L0.I_2
import L0.M_2

import W2.G_2
import W2.a0_2

import B2.d_2
import B2.g_2
import B2.j_2

import android.bluetooth.BluetoothAdapter
import android.location.Location
import android.util.Log

import bluetooth.BluetoothTask
import bluetooth.ScaleManager
import app.threads.ThreadRunner

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.encoders.EncodingException

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Shared callback implementation: [kind] selects the behaviour and [target] is the object it acts on.
 */
class MultiDispatchAdapter(
    val target: Any?,
    val kind: Int
) : OnCompleteListener<Any?>,
    OnSuccessListener<Any?>,
    OnFailureListener,
    CallbackToFutureAdapter.Resolver<Any?>,
    J_2,
    f0_2,
    O0.g_2,
    R2.b_2,
    O0.l,
    MethodChannel.MethodCallHandler {

    /**
     * Ignores owner and delegates to the primary constructor, so the instance behaves exactly like
     * one built from target and kind alone.
     */
    constructor(owner: T0.a_2?, target: Any?, kind: Int) : this(target, kind)

    /**
     * Kinds 14, 15 and 16 commit only if setTransactionSuccessful is reached before endTransaction
     * runs in the finally block, so any exception before that point rolls their work back. Every
     * other kind takes the uploader branch.
     */
    override fun a(): Any? {
        return when (kind) {
            14 -> {
                val store = target as Q2.h_2
                val builder = F.w_2(3, false)
                builder.S = null
                builder.T = ArrayList<Any?>()
                builder.U = null
                builder.V = ""
                // The map and builder go with the store into the g_2 callback (variant 5), which
                // Q2.h_2.l applies to the query cursor; the value l returns is cast and becomes
                // the branch result.
                val map = HashMap<Any?, Any?>()
                val database = store.a()
                database.beginTransaction()
                try {
                    val metrics = Q2.h_2.l(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        g_2(store, map, builder, 5)
                    ) as M2.a_2
                    // Reached only after the query and the cast succeed; a failed cast skips it,
                    // and the transaction rolls back.
                    database.setTransactionSuccessful()
                    metrics
                } finally {
                    database.endTransaction()
                }
            }
            15 -> {
                val store = target as Q2.h_2
                // The cutoff is store.S.f() minus store.U.d; for example 1,000,000 minus 600,000
                // gives 400,000, so rows with timestamp_ms below 400,000 are counted and then
                // deleted.
                val cutoff = store.S.f() - store.U.d
                val database = store.a()
                database.beginTransaction()
                try {
                    // One args array binds the cutoff for both the count query and the delete, so
                    // the rows reported and the rows removed share one threshold inside one
                    // transaction.
                    val args = arrayOf(cutoff.toString())
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    // The cursor is closed in its own finally, so it is released even if recording
                    // a count throws.
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            // Each transport group is reported once with its total; for example, 3
                            // old rows for one transport give a single f(3, MESSAGE_TOO_OLD, name)
                            // call before those rows are deleted.
                            store.f(count, M2.c_2.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // delete returns the number of removed rows, which becomes the result of this
                    // branch.
                    val deleted = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    deleted
                } finally {
                    database.endTransaction()
                }
            }
            16 -> {
                // The store is reached through field i of the target, not through the target
                // itself.
                val store = (target as P2.j_2).i
                val database = store.a()
                database.beginTransaction()
                try {
                    // Clearing the dropped-event rows and stamping last_metrics_upload_ms happen
                    // in one transaction, so neither persists without the other.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.S.f())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                null
            }
            else -> {
                val uploader = target as P2.k_2
                // Each event returned by uploader.b.d is passed to uploader.c.a with 1 and false;
                // an empty result makes this loop do nothing.
                for (event in uploader.b.d(C.g_2(14)) as Iterable<J2.j_2>) {
                    uploader.c.a(event, 1, false)
                }
                null
            }
        }
    }

    /**
     * Kind 11 records a sample and may forward it; every other kind passes the raw argument
     * unchanged to the target's a method.
     */
    override fun accept(value: Any?) {
        val arg = value as N1.a_2
        if (kind != 11) {
            (target as G_2).a(arg)
            return
        }
        val handler = target as N1.h_2
        val sample = N1.g_2(arg.b, D3.a_2.m(arg.c, arg.a))
        // Every sample is stored in handler.c whatever the threshold; only forwarding through
        // handler.a depends on arg.d.
        handler.c.add(sample)
        // With a threshold of 500, a sample with d = 499 is stored but not forwarded, while d =
        // 500 is both stored and forwarded.
        val threshold = handler.j
        // -9223372036854775807 marks an unset time: every sample is passed on.
        if (threshold == -9223372036854775807L || arg.d >= threshold) {
            handler.a(sample)
        }
    }

    override fun b(value: u0_2) {
        (target as a4.h_2).b(value)
    }

    /**
     * Kind 7 counts the call and then passes the value on; any other kind drains the latest image
     * and discards it.
     */
    override fun c(value: g0_2) {
        when (kind) {
            7 -> {
                val node = target as l0_2
                // T is incremented while holding node.R's lock, so concurrent callbacks do not
                // lose counts; node.d runs after the lock is released.
                synchronized(node.R) {
                    node.T++
                }
                node.d(value)
            }
            else -> {
                // An IllegalStateException from acquiring the image is swallowed, so this branch
                // never throws for that case.
                try {
                    // acquireLatestImage returns null when nothing is queued; a non-null image is
                    // logged and closed at once rather than kept.
                    val imageProxy = value.acquireLatestImage()
                    if (imageProxy != null) {
                        M.e_2.d()
                        N3.d_2.R("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $imageProxy")
                        imageProxy.close()
                    }
                } catch (e: IllegalStateException) {
                    // Ignored.
                }
            }
        }
    }

    /**
     * Writes value.U, encoded by backend.a and gzip-compressed, to value.T. Returns status,
     * optional redirect URL and a value parsed from the response body. Failures while writing
     * become codes rather than exceptions; errors after the write, such as from getResponseCode,
     * still propagate.
     */
    @Throws(IOException::class)
    fun sendRequest(value: A0_2): H2.b_2 {
        val backend = target as H2.c_2
        val tag = O4.b_2.q("CctTransportBackend")
        val url = value.T
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from backend.g.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.g)
        connection.setDoOutput(true)
        // Redirects are not followed here; a 301, 302 or 307 response is returned to the caller
        // together with its Location URL.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when value.S_3 is non-null.
        val apiKey = value.S_3
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Closing the GZIPOutputStream through use writes the gzip trailer before the response
            // is read.
            connection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.a.encode(value.U, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (e: ConnectException) {
            O4.b_2.k("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return H2.b_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            O4.b_2.k("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return H2.b_2(500, null, 0L)
        } catch (e: EncodingException) {
            O4.b_2.k("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return H2.b_2(400, null, 0L)
        } catch (e: IOException) {
            O4.b_2.k("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return H2.b_2(400, null, 0L)
        }

        val responseCode = connection.getResponseCode()
        val statusTag = O4.b_2.q("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        O4.b_2.i("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        O4.b_2.i("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location = connection.getHeaderField("Location")
            return H2.b_2(responseCode, URL(location), 0L)
        }
        // Any other code, for example 404 or 503, is returned with no URL and 0.
        if (responseCode != 200) {
            return H2.b_2(responseCode, null, 0L)
        }
        return connection.getInputStream().use { inputStream ->
            val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            stream.use {
                val nextRequestMillis = I2.n_2.a(BufferedReader(InputStreamReader(it))).a
                H2.b_2(responseCode, null, nextRequestMillis)
            }
        }
    }

    /**
     * Kinds 18 to 23 pass the target as an event to the M_2 given in value; kind 28 stores the
     * target in the value's field o; every other kind adds the target's counts to the value's.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            18 -> {
                (value as M_2).onMediaMetadataChanged(target as C_2)
            }
            19 -> {
                (value as M_2).onAudioAttributesChanged(target as L0.d_2)
            }
            20 -> {
                (value as M_2).onCues(target as N0.c_2)
            }
            21 -> {
                (value as M_2).onMediaMetadataChanged((target as S0.C_2).a.M)
            }
            // Kind 21 passes target.a.M, not the target itself.
            22 -> {
                (value as M_2).onMetadata(target as E_2)
            }
            23 -> {
                (value as M_2).onCues(target as a0_2)
            }
            28 -> {
                (value as T0.k_2).o = target as I_2
            }
            else -> {
                val counters = value as T0.k_2
                val increments = target as S0.f_2
                // Counts accumulate: y = 10 with g = 3 becomes 13, and each later call adds again.
                counters.y += increments.g
                counters.z += increments.e
            }
        }
    }

    /**
     * Each kind stores the completer on its target and returns a label, which
     * CallbackToFutureAdapter uses to describe the future.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            4 -> {
                val listenerHolder = target as C.h_2
                listenerHolder.c = completer
                return "RequestCompleteListener[$listenerHolder]"
            }
            5 -> {
                val cameraX = target as z_2
                cameraX.n.e()
                val repository = cameraX.a
                // Under repository.a: with b empty, the cached d or O.k_2.T is returned. Otherwise
                // a deinit future is created once and cached in d, cameras are moved to c and
                // released, and b is cleared.
                val future: ListenableFuture<Any?> = synchronized(repository.a) {
                    if (repository.b.isEmpty()) {
                        repository.d ?: O.k_2.T
                    } else {
                        var deinitFuture = repository.d
                        if (deinitFuture == null) {
                            // A kind 10 adapter on the repository resolves this future, so its
                            // completer lands in repository.e; later calls reuse the cached d
                            // instead of creating a second future.
                            deinitFuture = CallbackToFutureAdapter.getFuture(MultiDispatchAdapter(repository, 10))
                            repository.d = deinitFuture
                        }
                        // Cameras are copied into c before b is cleared, so c still holds them
                        // while their release futures run.
                        repository.c.addAll(repository.b.values)
                        for (camera in repository.b.values as Collection<L.E_2>) {
                            // Each release future gets an E2.a_2 listener (variant 9) holding the
                            // repository and the camera, run on the executor from M0.e_2.n().
                            camera.release().addListener(E2.a_2(9, repository, camera), M0.e_2.n())
                        }
                        repository.b.clear()
                        deinitFuture
                    }
                }
                // When the repository future finishes, E2.a_2 variant 3, holding cameraX and the
                // completer, runs on cameraX.d.
                future.addListener(E2.a_2(3, cameraX, completer), cameraX.d)
                return "CameraX shutdownInternal"
            }
            10 -> {
                val repository = target as L.J_2
                synchronized(repository.a) {
                    // getFuture calls this synchronously from the kind 5 branch, which already
                    // holds repository.a; Java monitors are reentrant, so taking the lock again
                    // does not block.
                    repository.e = completer
                }
                return "CameraRepository-deinit"
            }
            26 -> {
                val settable = target as T.j_2
                settable.p = completer
                return "SettableFuture hashCode: " + settable.hashCode()
            }
            else -> {
                (target as T.l).c0 = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    /**
     * A failed task or a null response sends the locationServicesDisabled error to handler.a;
     * otherwise handler.a gets success with whether any location source is usable.
     */
    override fun onComplete(task: Task<Any?>) {
        val isSuccessful = task.isSuccessful
        val handler = target as d_2
        if (!isSuccessful) {
            val error = A2.b_2.locationServicesDisabled
            handler.a.error(error.toString(), error.a(), null)
            return
        }
        val response = task.result as LocationSettingsResponse?
        if (response != null) {
            val locationSettingsStates = response.locationSettingsStates
            // Null settings states count as unusable; GPS false with network true still yields
            // true.
            val isGpsUsable = locationSettingsStates != null && locationSettingsStates.isGpsUsable
            val isNetworkLocationUsable = locationSettingsStates != null && locationSettingsStates.isNetworkLocationUsable
            handler.a.success(isGpsUsable || isNetworkLocationUsable)
            return
        }
        val error = A2.b_2.locationServicesDisabled
        handler.a.error(error.toString(), error.a(), null)
    }

    /**
     * The exception is not passed on; only a fixed log line and errorWhileAcquiringPosition reach
     * the target.
     */
    override fun onFailure(exception: Exception) {
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        (target as D2.a_2).a(A2.b_2.errorWhileAcquiringPosition)
    }

    /**
     * A null or unmatched method name ends in notImplemented. Each handled branch returns after
     * answering result once, or after handing result to a BluetoothTask started through
     * ThreadRunner without answering here.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method = call.method
        if (method != null) {
            val scaleManager = target as ScaleManager
            when (method) {
                "activado" -> {
                    val bluetoothAdapter = scaleManager.getBluetoothAdapter()
                    // A missing adapter is reported as false, not as an error.
                    result.success(bluetoothAdapter != null && bluetoothAdapter.isEnabled)
                    return
                }
                "cerrar" -> {
                    val id = call.argument<Int>("id")
                    // A missing id becomes -1 and is still passed to closeSocket.
                    scaleManager.closeSocket(id ?: -1)
                    result.success(null)
                    return
                }
                "conectar" -> {
                    val address = call.argument<String>("address") ?: ""
                    val bluetoothAdapter = scaleManager.getBluetoothAdapter()
                    // checkBluetoothAddress accepts only upper-case, colon-separated hex such as
                    // 00:11:22:AA:BB:CC; lower-case letters, the empty default or a null adapter
                    // all lead to the direccion error.
                    if (bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                        ThreadRunner.start("balanza-conectar", BluetoothTask(bluetoothAdapter, address, scaleManager, result, 1))
                        return
                    }
                    result.error("direccion", "Dirección inválida: $address", null)
                    return
                }
                "emparejados" -> {
                    // Reading bondedDevices can throw SecurityException when the Bluetooth
                    // permission is not granted, and that is reported as the permiso error; a null
                    // adapter yields an empty list.
                    try {
                        val bluetoothAdapter = scaleManager.getBluetoothAdapter()
                        val bondedDevices = bluetoothAdapter?.bondedDevices ?: emptySet()
                        val devices = bondedDevices.map { device ->
                            mapOf("name" to device.name, "address" to device.address)
                        }
                        result.success(devices)
                        return
                    } catch (error: SecurityException) {
                        result.error("permiso", error.message, null)
                        return
                    }
                }
                "escribir" -> {
                    val id = call.argument<Int>("id") ?: -1
                    val bytes = call.argument<ByteArray>("bytes")
                    // An unknown id, including the -1 default, or null bytes lead to the conexion
                    // error.
                    val socket = scaleManager.sockets[id]
                    if (socket != null && bytes != null) {
                        ThreadRunner.start("balanza-escribir-$id", BluetoothTask(socket, bytes, scaleManager, result, 0))
                        return
                    }
                    result.error("conexion", "La conexi\u00f3n $id no existe", null)
                    return
                }
                "cerrarTodo" -> {
                    // The keys are copied with toList first, so the loop does not iterate the live
                    // key set while closeSocket runs.
                    for (socketId in scaleManager.sockets.keys.toList()) {
                        scaleManager.closeSocket(socketId)
                    }
                    result.success(null)
                    return
                }
            }
        }
        result.notImplemented()
    }

    /**
     * Kind 1 ignores the value and calls settingsHandler.h with its own f; other kinds cast the
     * value to Location and pass it to the target's b.
     */
    override fun onSuccess(value: Any?) {
        if (kind == 1) {
            val settingsHandler = target as j_2
            settingsHandler.h(settingsHandler.f)
        } else {
            (target as D2.a_2).b(value as Location)
        }
    }
}
