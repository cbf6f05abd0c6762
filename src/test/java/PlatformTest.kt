/*
 * Starts the app through startApp, sometimes with a launching intent, then plays the Dart side by
 * calling methods on the returned messenger and checking what each call replies. The tests cover
 * three things: the share channel hands out the launch text once, the device channel reads
 * ANDROID_ID, and a method sent to the wrong channel gets notImplemented. A fourth test shows that
 * ServiceSocketSupplier returns the same share provider authority whether ShareRequest gets an
 * activity or null.
 */
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import app.share.ShareRequest
import bluetooth.ServiceSocketSupplier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sharedTextIsHandedOutOnce() {
        // The ACTION_SEND text/plain intent with EXTRA_TEXT is the intent the app is started with.
        val messenger = startApp(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hola"))
        assertEquals(listOf("hola"), messenger.call("share", "getInitialSharedText").replies)
        // A second call replies null, so the text is cleared once it has been read.
        assertEquals(listOf(null), messenger.call("share", "getInitialSharedText").replies)
    }

    @Test
    fun androidIdAndUnknownMethods() {
        // The value is written before the app starts and is read back by androidId.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val messenger = startApp()
        assertEquals(listOf("a1b2"), messenger.call("device", "androidId").replies)
        // Each channel answers only its own methods, so a name that belongs to the other channel
        // gets notImplemented.
        assertEquals(listOf("notImplemented"), messenger.call("device", "getInitialSharedText").replies)
        assertEquals(listOf("notImplemented"), messenger.call("share", "androidId").replies)
    }

    @Test
    fun shareProviderAuthorityComesFromTheActivityElseTheContext() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertEquals("com.syncronize.app.flutter.share_provider", ServiceSocketSupplier(ShareRequest(app, activity), 1)())
        // With a null activity the authority is the same string, taken from the application
        // context.
        assertEquals("com.syncronize.app.flutter.share_provider", ServiceSocketSupplier(ShareRequest(app, null), 1)())
    }
}
