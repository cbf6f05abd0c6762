/*
 * Robolectric tests for the event store and the upload request, using an in-memory SQLite
 * database, a clock read from now and a local HttpServer. MultiDispatchAdapter kinds 14, 15, 16
 * and 0 act on the store directly or around P2.j_2 and P2.k_2, while kind 0 around H2.c_2 sends a
 * request to url and returns an H2.b_2.
 */
import android.database.sqlite.SQLiteDatabase
import app.device.MultiDispatchAdapter
import com.google.firebase.encoders.DataEncoder
import com.google.firebase.encoders.EncodingException
import com.sun.net.httpserver.HttpServer
import java.io.Writer
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private var now = 10_000L
    private val store = Q2.h_2(SQLiteDatabase.create(null), { now }, Q2.h_2.Config(1_000))
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val url = URL("http://127.0.0.1:${server.address.port}/log")
    private val received = ArrayList<String>()

    @After
    fun stop() = server.stop(0)

    private fun events(vararg rows: Pair<Long, String>) =
        rows.forEach { store.a().execSQL("INSERT INTO events VALUES (?, ?)", arrayOf<Any>(it.first, it.second)) }

    private fun rows(sql: String) = store.a().rawQuery(sql, null).use { c ->
        List(c.count) { c.moveToNext(); List(c.columnCount) { i -> c.getString(i) } }
    }

    @Test
    fun eventsPastRetentionAreCountedAsDroppedThenDeleted() {
        events(8_000L to "cct", 8_999L to "cct", 9_000L to "cct", 8_500L to "fll")
        // Trace: with now at 10000 and 1000 in the config, the rows at 8000, 8500 and 8999 are
        // older than 9000 and counted as 3 dropped, leaving only 9000.
        assertEquals(3, MultiDispatchAdapter(store, 15).a())
        assertEquals(listOf(listOf("9000", "cct")), rows("SELECT * FROM events"))
        events(1L to "cct")
        // A later row at 1 is dropped and counted alone, so the count is not cumulative.
        assertEquals(1, MultiDispatchAdapter(store, 15).a())

        val metrics = MultiDispatchAdapter(store, 14).a() as M2.a_2
        // Metrics add up per name: cct has its two first drops plus the later one, 3, and fll has
        // 1.
        assertEquals(setOf(M2.b_2("cct", listOf(M2.d_2(3, 1))), M2.b_2("fll", listOf(M2.d_2(1, 1)))), metrics.a.toSet())
    }

    @Test
    fun clearingMetricsStampsTheUploadTime() {
        store.f(4, M2.c_2.MESSAGE_TOO_OLD, "cct")
        now = 12_345
        // Kind 16 around P2.j_2 empties log_event_dropped and stamps global_log_event_state with
        // the current clock, 12345.
        MultiDispatchAdapter(P2.j_2(store), 16).a()
        assertEquals(emptyList<Any>(), rows("SELECT * FROM log_event_dropped"))
        assertEquals(listOf(listOf("12345")), rows("SELECT * FROM global_log_event_state"))
    }

    @Test
    fun everyTransportWithEventsIsScheduledOnce() {
        events(1L to "cct", 2L to "fll", 3L to "cct")
        val scheduled = ArrayList<Any>()
        // Each name with events is scheduled once, cct only once despite two rows, with attempt 1
        // and force false.
        MultiDispatchAdapter(P2.k_2(store) { context, attempt, force -> scheduled.add(listOf(context.a, attempt, force)) }, 0).a()
        assertEquals(setOf(listOf("cct", 1, false), listOf("fll", 1, false)), scheduled.toSet())
    }

    private fun reply(status: Int, body: String = "", gzip: Boolean = false) = server.createContext("/log") { exchange ->
        received.add(GZIPInputStream(exchange.requestBody).reader().readText())
        received.add(listOf("Content-Encoding", "Content-Type", "X-Goog-Api-Key").joinToString { exchange.requestHeaders.getFirst(it) })
        exchange.responseHeaders.add("Location", "http://127.0.0.1/otro")
        if (gzip) exchange.responseHeaders.add("Content-Encoding", "gzip")
        exchange.sendResponseHeaders(status, 0)
        exchange.responseBody.use { if (gzip) GZIPOutputStream(it).use { z -> z.write(body.toByteArray()) } else it.write(body.toByteArray()) }
    }

    private val encoder = object : DataEncoder {
        // The encoder writes only the number of requests, so the expected body is fixed.
        override fun encode(obj: Any): String = "{\"requests\":${(obj as I2.j_2).a.size}}"
        override fun encode(obj: Any, writer: Writer) = writer.run { write(encode(obj)); flush() }
    }

    private fun send(encoder: DataEncoder = this.encoder, to: URL = url) =
        MultiDispatchAdapter(H2.c_2(encoder, 5_000), 0).sendRequest(F.A0_2(to, I2.j_2(listOf("a", "b")), "clave"))

    @Test
    fun uploadPostsGzipJsonAndReadsTheNextRequestDelay() {
        reply(200, "{\"nextRequestWaitMillis\":\"250\"}", gzip = true)
        // A gzip response with the wait as the string 250 gives 250; a plain body with the number
        // 7 gives 7.
        assertEquals(H2.b_2(200, null, 250), send())
        // received holds the decoded body, then the Content-Encoding, Content-Type and
        // X-Goog-Api-Key headers; the last carries the key clave.
        assertEquals(listOf("{\"requests\":2}", "gzip, application/json, clave"), received)
        server.removeContext("/log")
        reply(200, "{\"nextRequestWaitMillis\":7}")
        assertEquals(H2.b_2(200, null, 7), send())
    }

    @Test
    fun uploadReportsRedirectsOtherStatusesAndFailures() {
        reply(302)
        assertEquals(H2.b_2(302, URL("http://127.0.0.1/otro"), 0), send())
        server.removeContext("/log")
        reply(503, "{\"nextRequestWaitMillis\":9}")
        // A 503 keeps delay 0 even though its body names 9.
        assertEquals(H2.b_2(503, null, 0), send())

        val failing = object : DataEncoder by encoder {
            override fun encode(obj: Any, writer: Writer) = throw EncodingException("no")
        }
        // An encoder failure yields 400 and a stopped server yields 500, each with no redirect and
        // delay 0.
        assertEquals(H2.b_2(400, null, 0), send(failing))
        server.stop(0)
        assertEquals(H2.b_2(500, null, 0), send(to = url))
    }
}
