package app.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/** Registro de receptores con la marca de exportación que exige la API 33+. */
object ReceiverCompat {
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) =
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
}
