package service

import android.content.Context
import android.content.ServiceConnection

/** Una conexión a un servicio enlazado; [close] la desenlaza. */
class ServiceWrapper(val context: Context, val connection: ServiceConnection) {
    fun close() = context.unbindService(connection)
}
