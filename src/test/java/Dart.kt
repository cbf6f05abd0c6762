import android.content.Intent
import android.os.Looper
import com.syncronize.app.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side: calls a channel's handler and keeps what it answers. */
class Reply : MethodChannel.Result, EventChannel.EventSink {
    val replies = java.util.concurrent.CopyOnWriteArrayList<Any?>()

    override fun success(result: Any?) { replies.add(result) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode: $errorMessage") }
    override fun notImplemented() { replies.add("notImplemented") }

    /** Runs the main looper until [count] replies arrive, for at most [seconds]. */
    fun await(count: Int = 1, seconds: Int = 5): List<Any?> {
        runMainLooperUntil(seconds) { replies.size >= count }
        return replies
    }
}

/** Runs the main looper, its clock following real time, until [done] or [seconds] pass. */
fun runMainLooperUntil(seconds: Int, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

fun startApp(intent: Intent = Intent(Intent.ACTION_MAIN)): BinaryMessenger =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().flutterEngine!!.dartExecutor.binaryMessenger

fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null) = Reply().also {
    (handlers["com.syncronize.app/$channel"] as MethodChannel.MethodCallHandler).onMethodCall(MethodCall(method, arguments), it)
}
