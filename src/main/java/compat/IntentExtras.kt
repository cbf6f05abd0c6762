package compat

import android.bluetooth.BluetoothDevice
import android.content.Intent

/** Lectura de extras con la API tipada de Android 13+. */
object IntentExtras {
    fun readDevice(intent: Intent): BluetoothDevice? =
        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
}
