/*
 * Robolectric tests that drive BroadcastHandler, CallbackDispatcher and the segment builders
 * directly, recording every callback value in the shared seen list. BroadcastHandler is built from
 * a holder and a kind: 0 pairs with a ScanExecutorHolder, 2 with a ConnectivityHandler and 3 with
 * a ServiceWrapper. CallbackDispatcher is checked with no arguments, with a ResultDelivery and
 * kind 1, and with a key and kind 2.
 */
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.os.IBinder
import android.os.Looper
import app.delivery.ResultDelivery
import app.dispatch.BroadcastHandler
import app.dispatch.ScanExecutorHolder
import app.listener.ValueListener
import app.result.Outcome
import app.result.OutcomeRegistry
import app.semaphore.SemaphoreSegment
import app.semaphore.SemaphoreSegmentCreator
import app.semaphore.SemaphoreSegmentFactory
import callbacks.CallbackDispatcher
import connectivity.ConnectivityHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ServiceWrapper

@RunWith(RobolectricTestRunner::class)
class BroadcastsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seen = ArrayList<Any?>()

    @Test
    fun aBroadcastIsHandledOnTheScanExecutor() {
        val queued = ArrayList<Runnable>()
        // The executor only queues the runnable, so the empty list shows onReceive defers
        // onBroadcast instead of calling it.
        BroadcastHandler(ScanExecutorHolder({ queued.add(it) }) { seen.add(it) }, 0).onReceive(app, Intent("escanear"))
        assertEquals(emptyList<Any>(), seen)
        queued.single().run()
        assertEquals(listOf(app), seen)
    }

    @Test
    fun connectivityChangesButNotTheStickyReplayReachTheListener() {
        val handler = BroadcastHandler(ConnectivityHandler { seen.add(it) }, 2)
        @Suppress("DEPRECATION") val change = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        app.sendStickyBroadcast(change)
        app.registerReceiver(handler, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // Registration replays the sticky intent; the empty list after idling shows that replay is
        // not reported.
        assertEquals(emptyList<Any>(), seen)

        fun send() = app.sendBroadcast(change).also { shadowOf(Looper.getMainLooper()).idle() }
        // Trace: the first send reports the default connected state, true, against no previous
        // value; with no active network the next send reports false; the last send repeats false
        // and is dropped.
        send()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        send()
        send()
        assertEquals(listOf(true, false), seen)
    }

    @Test
    fun otherKindsCloseTheServiceWrapper() {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {}
            override fun onServiceDisconnected(name: ComponentName) {}
        }
        app.bindService(Intent("servicio").setPackage(app.packageName), connection, Context.BIND_AUTO_CREATE)
        // Kind 3 ignores the null intent and unbinds the wrapped connection.
        BroadcastHandler(ServiceWrapper(app, connection), 3).onReceive(app, null)
        assertEquals(listOf(connection), shadowOf(app).unboundServiceConnections)
    }

    @Test
    fun callbackDispatcherForwardsDeliversAndRunsPendingCallbacksOnce() {
        val forward = CallbackDispatcher()
        // With no target set, forwarding throws NullPointerException.
        assertThrows(NullPointerException::class.java) { forward.accept(1) }
        forward.target = ValueListener<Any?> { seen.add(it) }
        forward.accept(1)

        val delivery = CallbackDispatcher(ResultDelivery { seen.add(it.code) }, 1)
        // Kind 1 delivers null as an Outcome with code -3, then Outcome(4) as 4.
        delivery.accept(null)
        delivery.accept(Outcome(4))

        val outcome = Outcome(0)
        OutcomeRegistry.pending["clave"] = arrayListOf(ValueListener { seen.add(it) }, ValueListener { seen.add(it) })
        // The two listeners under clave run only on the first dispatch; otra has none, so it adds
        // nothing.
        repeat(2) { CallbackDispatcher("clave", 2).accept(outcome) }
        CallbackDispatcher("otra", 2).accept(outcome)
        assertEquals(listOf(1, -3, 4, outcome, outcome), seen)
    }

    @Test
    fun semaphoreSegmentsFollowPrev() {
        val prev = SemaphoreSegment(1, null, 0)
        for (next in listOf(SemaphoreSegmentCreator(2, prev), SemaphoreSegmentFactory(2, prev))) {
            // Both builders give id 2, zero pointers and the passed prev.
            assertEquals(listOf(2L, 0, prev), listOf(next.id, next.pointers, next.prev))
        }
    }
}
