/*
 * Robolectric tests for location callbacks, each a MultiDispatchAdapter listener attached to an
 * already finished Play services Task. B2.d_2 answers a Reply as Flutter would see it, the
 * position object records what reaches it, and kind 1 around B2.j_2 passes on the string it was
 * built with.
 */
import android.location.Location
import android.os.Looper
import app.device.MultiDispatchAdapter
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val seen = ArrayList<Any?>()
    private val position = object : D2.a_2 {
        override fun a(error: A2.b_2) { seen.add(error) }
        override fun b(location: Location) { seen.add(location) }
    }

    private fun settings(gps: Boolean, network: Boolean) =
        LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, LocationSettingsStates(gps, network, false, true, true, false)))

    /** What the location settings check answers Flutter once [task] completes. */
    private fun answer(task: Task<Any?>): Any? {
        val reply = Reply()
        // The adapter answers reply once the task finishes; await runs the main looper until that
        // single answer arrives.
        task.addOnCompleteListener(MultiDispatchAdapter(B2.d_2(reply), 0))
        return reply.await().single()
    }

    @Test
    fun settingsAnswerWhetherGpsOrNetworkIsUsable() {
        // The answer is true when either GPS or network location is usable, false only when both
        // are off.
        assertEquals(true, answer(Tasks.forResult(settings(gps = false, network = true))))
        assertEquals(true, answer(Tasks.forResult(settings(gps = true, network = false))))
        assertEquals(false, answer(Tasks.forResult(settings(gps = false, network = false))))
    }

    @Test
    fun aFailedCheckOrNoResponseReportsLocationServicesDisabled() {
        val disabled = "error locationServicesDisabled: Location services are disabled."
        // A failed task and a null result both answer the same locationServicesDisabled error.
        assertEquals(disabled, answer(Tasks.forException(IllegalStateException())))
        assertEquals(disabled, answer(Tasks.forResult(null)))
    }

    @Test
    fun lastKnownPositionOrItsFailureReachTheCallback() {
        val location = Location("gps")
        Tasks.forResult<Any?>(location).addOnSuccessListener(MultiDispatchAdapter(position, 0))
        Tasks.forException<Any?>(IllegalStateException()).addOnFailureListener(MultiDispatchAdapter(position, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // A success hands the location to b and a failure reports errorWhileAcquiringPosition
        // through a, in that order.
        assertEquals(listOf(location, A2.b_2.errorWhileAcquiringPosition), seen)
    }

    @Test
    fun kind1AppliesTheStoredSettings() {
        // On success, kind 1 passes the string B2.j_2 was built with to its listener.
        Tasks.forResult<Any?>(settings(true, true)).addOnSuccessListener(MultiDispatchAdapter(B2.j_2("alta precisión") { seen.add(it) }, 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("alta precisión"), seen)
    }
}
