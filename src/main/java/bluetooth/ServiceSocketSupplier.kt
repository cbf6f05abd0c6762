package bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.share.ShareRequest
import app.text.AuthorityBuilder

/**
 * Proveedor discriminado por [kind]: socket RFCOMM sobre el UUID SPP (0)
 * o autoridad del share provider del paquete (resto).
 */
class ServiceSocketSupplier(val target: Any, val kind: Int) : () -> Any {
    /**
     * Kind 0 returns an unconnected socket; connectToDevice connects it.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> (target as BluetoothDevice).createRfcommSocketToServiceRecord(ScaleManager.SPP_UUID)
            else -> {
                val request = target as ShareRequest
                // The activity is preferred; request.context is used only when it is null.
                val context: Context? = request.activity
                AuthorityBuilder.join(
                    (context ?: request.context).packageName,
                    ".flutter.share_provider",
                )
            }
        }
    }
}
