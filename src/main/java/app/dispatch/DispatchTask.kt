/*
 * Runs one of several posted callbacks, choosing it by handlerType. Each branch casts holder and
 * event to the types it expects and reads the int data as an id, request code, percentage, torch
 * flag, sequence id or error code. A task built with a type code that does not match its holder or
 * event throws ClassCastException when it runs. The branches cover listener fan-out, byte payloads
 * to an event sink, channel sends, activity-result delivery, permission and result events, torch
 * control, and camera capture and error callbacks.
 */
package app.dispatch

import core.ChannelHolder
import core.CameraException
import capture.CaptureCallbackHolder
import channel.ResultChannelSender
import channel.ResultEvent
import resultcontract.ActivityResultHolder
import app.device.PermissionResult
import bluetooth.ScaleManager
import activity.ComponentResultRegistry
import browser.ScrollListener
import camera2.CameraStateHolder
import camera2.FlashController
import androidx.concurrent.futures.CallbackToFutureAdapter
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

// Runnable that carries one of several posted callbacks; handlerType selects which one runs.
class DispatchTask(
    val holder: Any?,
    val event: Any?,
    val data: Int,
    val handlerType: Int,
) : Runnable {
    /**
     * Fills the same fields but takes data before event, so callers can pass arguments in either
     * order.
     */
    constructor(holder: Any?, data: Int, event: Any?, handlerType: Int) : this(holder, event, data, handlerType)

    override fun run() {
        when (handlerType) {
            // Delivers the event to every listener that has not been removed.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val listeners = holder as CopyOnWriteArraySet<CallbackEntry<Any?>>
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // by the action during the loop do not disturb it.
                for (entry in listeners) {
                    if (!entry.removed) {
                        val callbackId = data
                        // A data value of -1 means no callback id, so the handler is skipped. The
                        // entry is still marked handled and still passed to the action.
                        if (callbackId != -1) {
                            entry.handler.accept(callbackId)
                        }
                        entry.handled = true
                        val action = event as ListenerEvent
                        action.invoke(entry.value)
                    }
                }
            }
            // Sends the received bytes to the Flutter event sink.
            1 -> {
                // With no sink set, the received bytes are dropped silently.
                val sink = (holder as ScaleManager).eventSink ?: return
                val address = data
                val bytes = event as ByteArray
                // For example, data 3 produces a map with id 3, the fixed "tipo" value and the
                // byte array.
                sink.success(mapOf<String, Any>("id" to address, "tipo" to "datos", "bytes" to bytes))
            }
            2 -> {
                val sender = (holder as ChannelHolder).sender
                // The cast fails if the event does not implement Serializable.
                sender.send(data, event as Serializable)
            }
            // Delivers a synchronous result to its registered callback, or stores it if none is registered.
            3 -> {
                val result = (event as ActivityResultHolder).value
                val registry = holder as ComponentResultRegistry
                val requestCode = data
                // A request code with no registered key is ignored and its result is discarded.
                val key = registry.keysByRequestCode.get(requestCode)
                if (key != null) {
                    val entry = registry.callbacksByKey.get(key)
                    val callback = entry?.callback
                    if (callback == null) {
                        // With no live callback, the key's pending entry is dropped and the result
                        // is kept in storedResults under the same key.
                        registry.pendingResults.remove(key)
                        registry.storedResults.put(key, result)
                    } else {
                        // remove returns true only while the key is still marked as launched. A
                        // key that is not marked gets no callback, and its result is discarded.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onActivityResult(result)
                        }
                    }
                }
            }
            // Reports a failed intent sender launch as a cancelled result.
            4 -> {
                val exception = event as IntentSender.SendIntentException
                val resultCode = data
                // The failure travels as an extra on an intent. It is dispatched with data as the
                // request code and RESULT_CANCELED as the result code.
                val intent =
                    Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                (holder as ComponentResultRegistry).dispatchResult(resultCode, Activity.RESULT_CANCELED, intent)
            }
            5 -> {
                val bundle = event as Bundle
                val percentage = data
                (holder as ScrollListener).onGreatestScrollPercentageIncreased(percentage, bundle)
            }
            6 -> {
                val result = event as PermissionResult
                val permissionId = data
                (holder as ResultChannelSender).sendPermissionResult(permissionId, result)
            }
            7 -> {
                val result = event as ResultEvent
                val eventId = data
                (holder as ResultChannelSender).sendResultEvent(eventId, result)
            }
            // Turns the torch on or off and fails any pending request it replaces.
            8 -> {
                val controller = holder as FlashController
                @Suppress("UNCHECKED_CAST")
                val completer = event as CallbackToFutureAdapter.Completer<Any?>?
                val enabled = data
                // The checks run in order. A missing flash unit fails the request without changing
                // torch state. An inactive camera first resets the torch state to 0 and then
                // fails.
                if (!controller.hasFlashUnit) {
                    completer?.setException(IllegalStateException("No flash unit"))
                } else if (!controller.active) {
                    controller.updateTorchState(0)
                    completer?.setException(
                        CameraException("Camera is not active."),
                    )
                } else {
                    val cameraControl = controller.cameraControl
                    // Any nonzero data means on, so 1 sets torchEnabled to true. setTorch and
                    // updateTorchState both receive the raw int.
                    controller.torchEnabled = enabled != 0
                    cameraControl.setTorch(enabled)
                    controller.updateTorchState(enabled)
                    // Any earlier request still waiting is failed before this one replaces it, so
                    // only one completer is held at a time.
                    val oldCompleter = controller.pendingCompleter
                    oldCompleter?.setException(
                        CameraException("There is a new enableTorch being set"),
                    )
                    controller.pendingCompleter = completer
                }
            }
            9 -> {
                val wrapper = holder as CaptureCallbackHolder
                val session = event as CameraCaptureSession
                val sequenceId = data
                // data is forwarded as the aborted sequence id.
                wrapper.callback.onCaptureSequenceAborted(session, sequenceId)
            }
            else -> {
                // Every handlerType above 9 reaches here, and data is passed to onError as the
                // error code.
                val stateCallback = holder as CameraStateHolder
                val device = event as CameraDevice
                val what = data
                stateCallback.callback.onError(device, what)
            }
        }
    }
}
