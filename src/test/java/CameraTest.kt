/*
 * Robolectric tests for camera code reached through MultiDispatchAdapter and DispatchTask. An
 * adapter built from a target and a kind is passed as the resolver to
 * CallbackToFutureAdapter.getFuture, so the kind decides what happens on the target and when the
 * future completes. DispatchTask kinds 8, 9 and 10 cover torch requests and forwarding of capture
 * and device errors.
 */
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.device.MultiDispatchAdapter
import app.dispatch.DispatchTask
import camera2.CameraControl
import camera2.CameraStateHolder
import camera2.FlashController
import capture.CaptureCallbackHolder
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private fun future(kind: Int, target: Any?): Future<*> = CallbackToFutureAdapter.getFuture(MultiDispatchAdapter(target, kind))

    /**
     * Returns the result's text, or the failure cause's text, so error outcomes compare as plain
     * strings.
     */
    private fun failure(future: Future<*>) = try {
        future.get().toString()
    } catch (e: ExecutionException) {
        e.cause.toString()
    }

    @Test
    fun keptCompletersCompleteTheirFutures() {
        val listener = C.h_2()
        val repository = L.J_2()
        val settable = T.j_2()
        val output = T.l()
        // Each kind keeps the completer on its target; setting each kept completer finishes its
        // future with that value, giving 1 to 4 in order.
        val futures = listOf(future(4, listener), future(10, repository), future(26, settable), future(0, output))
        listener.c!!.set(1)
        repository.e!!.set(2)
        settable.p!!.set(3)
        output.c0!!.set(4)
        assertEquals(listOf(1, 2, 3, 4), futures.map { it.get() })
    }

    @Test
    fun shutdownCompletesOnTheCameraExecutorAfterTheLastRelease() {
        val repository = L.J_2()
        val cameras = listOf(L.E_2(), L.E_2())
        repository.b["0"] = cameras[0]
        repository.b["1"] = cameras[1]
        val onCameraExecutor = ArrayList<Runnable>()
        val cameraX = F.z_2(repository) { onCameraExecutor.add(it) }

        val shutdown = future(5, cameraX)
        val again = future(5, cameraX)
        assertTrue(cameraX.n.stopped)
        assertEquals(emptyMap<String, L.E_2>(), repository.b)
        // Setting the first camera's a leaves only the second camera in repository.c.
        cameras[0].a.set(null)
        assertEquals(listOf(cameras[1]), repository.c.toList())
        cameras[1].a.set(null)
        // After the last camera is set both shutdown futures are still open; they complete only
        // once the two runnables queued on the camera executor run.
        assertFalse(shutdown.isDone)
        assertEquals(2, onCameraExecutor.size)
        onCameraExecutor.forEach { it.run() }
        assertTrue(shutdown.isDone && again.isDone)

        // A shutdown after completion queues one more runnable, so the count reaches 3.
        future(5, cameraX)
        assertEquals(3, onCameraExecutor.size)
    }

    @Test
    fun imageReadersAreCountedAndHandedOnAndStrayImagesClosed() {
        val images = listOf(F.u0_2(), F.u0_2())
        val reader = L.g0_2().apply { this.images.addAll(images) }
        val node = F.l0_2(MultiDispatchAdapter(null, 0))
        // Kind 7 takes the reader: node.T counts it as 1 and both images already in it end up
        // closed.
        MultiDispatchAdapter(node, 7).c(reader)
        assertEquals(1, node.T)
        assertEquals(listOf(true, true), images.map { it.closed })

        val handedOn = ArrayList<F.u0_2>()
        // Kind 0 passes the image unchanged to the b method of its target.
        MultiDispatchAdapter(object : a4.h_2 { override fun b(value: F.u0_2) { handedOn.add(value) } }, 0).b(images[0])
        assertEquals(images.take(1), handedOn)
    }

    @Test
    fun torchRequests() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!!
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val control = CameraControl(manager, "0")
        // DispatchTask kind 8 runs a torch request on controller with enabled as the flag, failing
        // or completing the completer it is given.
        fun request(controller: FlashController, enabled: Int): Future<*> =
            CallbackToFutureAdapter.getFuture<Any?> { DispatchTask(controller, it, enabled, 8).run() }

        // With no flash unit the request fails with IllegalStateException, even though the
        // controller is also inactive.
        assertEquals("java.lang.IllegalStateException: No flash unit", failure(request(FlashController(false, control), 1)))
        val flash = FlashController(true, control)
        flash.updateTorchState(1)
        // An inactive controller rejects the request and resets torchState from 1 to 0.
        assertEquals("core.CameraException: Camera is not active.", failure(request(flash, 1)))
        assertEquals(0, flash.torchState)

        flash.active = true
        // On an active controller the torch turns on, torchEnabled and torchState are set, and the
        // first future stays pending.
        val first = request(flash, 1)
        assertTrue(shadowOf(manager).getTorchMode("0") && flash.torchEnabled && flash.torchState == 1)
        request(flash, 0)
        // A newer request fails the pending one and switches the torch off.
        assertEquals("core.CameraException: There is a new enableTorch being set", failure(first))
        assertFalse(shadowOf(manager).getTorchMode("0") || flash.torchEnabled)
    }

    @Test
    fun captureAndDeviceErrorsReachTheirCallbacks() {
        val seen = ArrayList<Any>()
        val session = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl") as CameraCaptureSession
        val device = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraDeviceImpl") as CameraDevice
        val capture = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) { seen.add(sequenceId) }
        }
        val state = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {}
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) { seen.add(camera to error) }
        }
        // Kind 9 passes session and 7 to onCaptureSequenceAborted; kind 10 passes device and the
        // error code to onError.
        DispatchTask(CaptureCallbackHolder(capture), session, 7, 9).run()
        DispatchTask(CameraStateHolder(state), device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE, 10).run()
        assertEquals(listOf(7, device to CameraDevice.StateCallback.ERROR_CAMERA_DEVICE), seen)
    }
}
