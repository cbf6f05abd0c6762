import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: MainActivity comes up with a shared text, and Flutter's first calls are answered. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val messenger = startApp(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "peso 12,5 kg"))
        for ((channel, method) in listOf("share" to "getInitialSharedText", "share" to "getInitialSharedText",
                "device" to "androidId", "balanza" to "activado", "balanza" to "emparejados")) {
            println("$channel.$method -> ${messenger.call(channel, method).replies}")
        }
    }
}
