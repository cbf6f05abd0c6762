/*
 * Answers Flutter method calls for one of two channels, picked by kind: kind 0 serves
 * "getInitialSharedText" and any other kind serves "androidId". Unknown method names get
 * notImplemented.
 */
package bluetooth

import android.provider.Settings
import com.syncronize.app.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Manejador de canal de plataforma (texto compartido inicial / android_id). */
class PlatformMethodHandler(val activity: MainActivity, val kind: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> {
                when (call.method) {
                    "getInitialSharedText" -> {
                        result.success(activity.initialSharedText)
                        // The text is cleared after being returned, so only the first call
                        // receives it and later calls get null.
                        activity.initialSharedText = null
                    }

                    else -> result.notImplemented()
                }
            }
            else -> {
                when (call.method) {
                    "androidId" -> {
                        val androidId = Settings.Secure.getString(
                            activity.contentResolver,
                            Settings.Secure.ANDROID_ID,
                        )
                        // The value read from Settings.Secure is passed through unchanged and may
                        // be null.
                        result.success(androidId)
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
