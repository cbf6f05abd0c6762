/*
 * Runs DispatchTask synchronously with different target and payload pairs, and checks where each
 * payload lands. Every delivery is recorded in the shared list seen. The registry fixture maps
 * request code 7 to key "foto", with a callback that records into seen and a launched mark. The
 * tests check five cases: a plain message reaches its sender with its id, and an activity result
 * reaches the launched callback once. Without a callback the result is stored, and an unknown code
 * is dropped. A failed IntentSender launch arrives as a cancelled result. Scroll, permission and
 * result events reach their listeners in call order.
 */
import activity.ComponentResultRegistry
import android.app.Activity
import android.app.Instrumentation.ActivityResult
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import app.device.PermissionResult
import app.dispatch.DispatchTask
import browser.ScrollListener
import channel.ResultChannelSender
import channel.ResultEvent
import core.ChannelHolder
import messaging.MessageSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resultcontract.ActivityResultHolder

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    /**
     * JUnit makes a new instance for each test, so seen and registry start fresh every time.
     */
    private val seen = ArrayList<Any?>()
    private val result = ActivityResult(Activity.RESULT_OK, Intent("listo"))
    /**
     * Only code 7 has a key; code 8, used later, has none.
     */
    private val registry = ComponentResultRegistry().apply {
        keysByRequestCode[7] = "foto"
        callbacksByKey["foto"] = ComponentResultRegistry.Entry { seen.add(it) }
        launchedKeys.add("foto")
    }

    @Test
    fun payloadGoesToTheHoldersSender() {
        // The third argument, 3, reaches the sender as its id, paired with the payload.
        DispatchTask(ChannelHolder(MessageSender { id, payload -> seen.add(id to payload) }), "hola", 3, 2).run()
        assertEquals(listOf(3 to "hola"), seen)
    }

    @Test
    fun anActivityResultReachesItsLaunchedCallbackOnce() {
        // The task runs twice, but seen must hold the result only once, so the second run must
        // deliver nothing.
        repeat(2) { DispatchTask(registry, ActivityResultHolder(result), 7, 3).run() }
        assertEquals(listOf(result), seen)
    }

    @Test
    fun withoutCallbackTheResultIsStoredAndUnknownCodesAreDropped() {
        // With the callback gone, the result for code 7 has no one to take it.
        registry.callbacksByKey.clear()
        registry.pendingResults["foto"] = result
        DispatchTask(registry, ActivityResultHolder(result), 7, 3).run()
        DispatchTask(registry, ActivityResultHolder(result), 8, 3).run()
        // The result ends up in storedResults under "foto", and its pendingResults entry is
        // removed; code 8 changes neither map.
        assertEquals(mapOf("foto" to result), registry.storedResults)
        assertEquals(emptyMap<String, ActivityResult>(), registry.pendingResults)
    }

    @Test
    fun aFailedIntentSenderLaunchArrivesCancelled() {
        val failure = IntentSender.SendIntentException("sin actividad")
        // The exception goes through the same code 7 path as a result, so the "foto" callback
        // receives it.
        DispatchTask(registry, failure, 7, 4).run()
        val cancelled = seen.single() as ActivityResult
        assertEquals(Activity.RESULT_CANCELED, cancelled.resultCode)
        // assertSame requires the exact exception object, carried in the extra under the androidx
        // SEND_INTENT_EXCEPTION key.
        assertSame(failure, cancelled.resultData.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
    }

    @Test
    fun scrollPermissionAndResultEventsReachTheirListeners() {
        val extras = Bundle()
        val permission = PermissionResult(true)
        val event = ResultEvent(Activity.RESULT_OK, null)
        val sender = object : ResultChannelSender {
            override fun sendPermissionResult(id: Int, result: PermissionResult) { seen.add(id to result) }
            override fun sendResultEvent(id: Int, result: ResultEvent) { seen.add(id to result) }
        }
        DispatchTask(ScrollListener { percentage, bundle -> seen.add(percentage to bundle) }, extras, 40, 5).run()
        DispatchTask(sender, permission, 1, 6).run()
        DispatchTask(sender, event, 2, 7).run()
        // run() is called on this thread, so seen holds the deliveries in the order the tasks ran.
        assertEquals(listOf(40 to extras, 1 to permission, 2 to event), seen)
    }
}
