package app.share

import android.app.Activity
import android.content.Context

/** Pedido de compartir: [activity] si la hay, si no [context]. */
class ShareRequest(val context: Context, val activity: Activity?)
