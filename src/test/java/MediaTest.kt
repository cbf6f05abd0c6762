/*
 * Plain JUnit tests of player event dispatch and related helpers. DispatchTask kind 0 walks a set
 * of CallbackEntry objects and, for each one not removed, invokes the MultiDispatchAdapter event
 * on its value and passes the event id to its handler. Other tests cover a counter update and a
 * threshold-based sample writer.
 */
import app.device.MultiDispatchAdapter
import app.dispatch.CallbackEntry
import app.dispatch.DispatchTask
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArraySet
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class MediaTest {
    private val seen = ArrayList<Any>()
    private val listener = object : L0.M_2 {
        override fun onMediaMetadataChanged(metadata: L0.C_2) { seen.add(metadata) }
        override fun onAudioAttributesChanged(attributes: L0.d_2) { seen.add(attributes) }
        override fun onCues(cues: N0.c_2) { seen.add(cues) }
        override fun onCues(cues: W2.a0_2) { seen.add(cues) }
        override fun onMetadata(metadata: L0.E_2) { seen.add(metadata) }
    }
    private val eventIds = ArrayList<Int>()
    private val kept = CallbackEntry<Any?>(listener) { eventIds.add(it) }
    /**
     * The removed entry must receive nothing, so every value and id below comes from kept alone.
     */
    private val removed = CallbackEntry<Any?>(listener) { eventIds.add(it) }.apply { removed = true }
    private val listeners = CopyOnWriteArraySet(listOf(kept, removed))

    @Test
    fun playerEventsReachEveryListenerNotRemoved() {
        val metadata = L0.C_2()
        val values = listOf(L0.C_2(), L0.d_2(), N0.c_2(), S0.C_2(S0.C_2.A(metadata)), L0.E_2(), W2.a0_2())
        // Value i goes out with adapter kind 18 + i and event id 18 + i, so ids run 18 to 23.
        for ((i, value) in values.withIndex()) DispatchTask(listeners, MultiDispatchAdapter(value, 18 + i), 18 + i, 0).run()
        // The S0.C_2 entry arrives as the metadata it wraps, not as itself.
        assertEquals(values.take(3) + metadata + values.drop(4), seen)
        assertEquals((18..23).toList(), eventIds)
        assertEquals(listOf(true, false), listOf(kept.handled, removed.handled))
    }

    @Test
    fun anEventWithoutIdSkipsTheHandler() {
        // Id -1 still delivers the value to the listener but skips the handler.
        DispatchTask(listeners, MultiDispatchAdapter(L0.E_2(), 22), -1, 0).run()
        assertEquals(1, seen.size)
        assertEquals(emptyList<Int>(), eventIds)
    }

    @Test
    fun analyticsOutputAndCounters() {
        val counters = T0.k_2()
        val output = L0.I_2()
        MultiDispatchAdapter(output, 28).invoke(counters)
        repeat(2) { MultiDispatchAdapter(S0.f_2(2, 3), 0).invoke(counters) }
        // Kind 28 leaves output in counters.o; each S0.f_2(2, 3) run adds 2 and 3, so two runs
        // give 4 and 6.
        assertEquals(listOf(output, 4, 6), listOf(counters.o, counters.y, counters.z))
    }

    @Test
    fun samplesAreAllKeptAndWrittenFromTheThreshold() {
        val out = ByteArrayOutputStream()
        val writer = N1.h_2(out, 100)
        val early = N1.a_2(2, 10, byteArrayOf(1, 2, 3), 99)
        val late = N1.a_2(1, 20, byteArrayOf(4, 5), 100)
        MultiDispatchAdapter(writer, 11).accept(early)
        MultiDispatchAdapter(writer, 11).accept(late)
        assertEquals(listOf(10L, 20L), writer.c.map { it.a })
        // Both samples appear in writer.c, but only late, at 100, reaches out, as the single byte
        // 4.
        assertArrayEquals(byteArrayOf(4), out.toByteArray())

        writer.j = -9223372036854775807L
        MultiDispatchAdapter(writer, 11).accept(early)
        // After writer.j is lowered, early is written too, appending bytes 1 and 2.
        assertArrayEquals(byteArrayOf(4, 1, 2), out.toByteArray())

        val forwarded = ArrayList<N1.a_2>()
        // Kind 0 forwards the sample unchanged to its target's a.
        MultiDispatchAdapter(object : W2.G_2 { override fun a(sample: N1.a_2) { forwarded.add(sample) } }, 0).accept(early)
        assertEquals(listOf(early), forwarded)
    }
}
