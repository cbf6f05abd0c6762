/*
 * Receives broadcasts for several registrations, choosing what to do by handlerType and casting
 * holder to the type that branch needs. A registration whose type code does not match its holder
 * fails with ClassCastException when the broadcast arrives. Branch 0 queues work on an executor,
 * branch 1 keeps a timestamp map keyed by Bluetooth address, branch 2 forwards a connectivity
 * description, and any other code closes a service wrapper.
 */
package app.dispatch

import compat.IntentExtras
import app.receiver.ReceiverTask
import connectivity.ConnectivityHandler
import connectivity.ConnectivityUtils
import bluetooth.ScaleManager
import service.ServiceWrapper
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

// BroadcastReceiver shared by several registrations; handlerType selects the behaviour.
class BroadcastHandler(
    val holder: Any?,
    val handlerType: Int,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent?,
    ) {
        when (handlerType) {
            // Handles the broadcast on the holder's executor.
            0 -> {
                val host = holder as ScanExecutorHolder
                // onReceive returns as soon as the task is queued, so the work runs whenever that
                // executor schedules it.
                host.scanExecutor.execute(
                    ReceiverTask(18, this, context),
                )
            }
            // Records when a device's ACL link connects and forgets it otherwise.
            1 -> {
                val device =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (intent != null) IntentExtras.readDevice(intent) else null
                    } else {
                        @Suppress("DEPRECATION")
                        intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    }
                // Uppercasing makes "aa:bb" and "AA:BB" the same key. With no device or no
                // address, the branch returns without touching the map.
                val address = device?.address?.uppercase() ?: return
                val manager = holder as ScaleManager
                // Any action other than ACL_CONNECTED removes the entry. For example, an
                // ACL_DISCONNECTED broadcast for a recorded address deletes its timestamp.
                if (intent?.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                    manager.lastSeen[address] = System.currentTimeMillis()
                } else {
                    manager.lastSeen.remove(address)
                }
            }
            // Reports the new connectivity state; the initial sticky broadcast is ignored.
            2 -> {
                if (!isInitialStickyBroadcast) {
                    val impl = holder as ConnectivityHandler
                    // describe receives the handler's previous state and listener along with the
                    // new intent, and its result goes to dispatch.
                    impl.dispatch(
                        ConnectivityUtils.describe(context, intent, impl.lastState, impl.listener),
                    )
                }
            }
            else -> {
                // Every handlerType other than 0, 1 and 2 ends up here.
                val wrapper = holder as ServiceWrapper
                wrapper.close()
            }
        }
    }
}
