/*
 * Covers TaggedHolder, whose behaviour depends on the constructor used. Each test builds one
 * holder per role and casts its primary and secondary fields to the state that role keeps. The
 * roles exercised are a full-span lookup over an int array, creating and parsing closed-caption
 * tracks, listing current threads for Sentry, cached permission checks, routing events to a
 * dispatcher, live data or an event sink, method-channel and status replies, unwrapping messenger
 * results, cancelling pending results, toString, a float array and a shared instance. The tests
 * run under Robolectric so that Bundle and the permission shadow work.
 */
package app.tagged

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem
import app.async.CountDownTask
import app.async.ResultCallback
import app.channel.EventSink
import app.channel.MethodCall
import app.device.ChannelHandler
import app.events.EventDispatcher
import app.extractor.TrackOutputProvider
import app.holder.StateHolder
import app.labels.Label
import app.media.Format
import app.media.FormatBuilder
import app.messaging.MessengerHandler
import app.reply.MethodReply
import app.stack.StackTraceFactory
import app.state.StateBlock
import app.status.StatusException
import app.tasks.ResourceHolder
import app.tracking.TrackEvent
import app.tracking.ValueEvent
import app.tracks.TrackScope
import app.util.ByteReader
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import flow.MutableState
import io.intercom.android.sdk.IntercomError
import io.sentry.SentryOptions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaggedHolderTest {
    /**
     * Builds a tag-0 holder whose secondary list starts with one FullSpanItem for each given
     * position.
     */
    private fun spans(vararg positions: Int) = TaggedHolder(null, 0, positions.map { FullSpanItem(it) }.toMutableList())

    @Test
    fun th1_spanLookupGrowsShiftsTrimsAndDeletes() {
        val holder = spans(4, 9)
        holder.ensureCapacity(4)
        // A request for 4 yields 11 slots, and a later request for 30 grows the same array to 44.
        assertEquals(11, (holder.primary as IntArray).size)
        holder.ensureCapacity(30)
        assertEquals(44, (holder.primary as IntArray).size)
        // Every slot holds -1, including the slots added by growth.
        assertTrue((holder.primary as IntArray).all { it == -1 })
        // Both items sit at or after position 4, so trimFrom(4) removes them and the list ends up
        // empty. The call returns 10.
        assertEquals(10, holder.trimFrom(4))
        assertTrue((holder.secondary as List<*>).isEmpty())

        val shifted = spans(1, 3)
        // The array is grown to 11 slots, then each slot is set to its own index so that any moves
        // show up in the values.
        shifted.ensureCapacity(4)
        (shifted.primary as IntArray).indices.forEach { (shifted.primary as IntArray)[it] = it }
        shifted.setentDurationsProtos(3, 2)
        // Two -1 slots are inserted at index 3 and the later values move right by 2. The array
        // keeps 11 slots, so 9 and 10 fall off the end. The item at 3 moves to 5, while the item
        // at 1 stays put.
        assertArrayEquals(intArrayOf(0, 1, 2, -1, -1, 3, 4, 5, 6, 7, 8), shifted.primary as IntArray)
        assertEquals(listOf(1, 5), (shifted.secondary as List<FullSpanItem>).map { it.mPosition })

        val deleted = spans(3, 7)
        deleted.ensureCapacity(4)
        (deleted.primary as IntArray).indices.forEach { (deleted.primary as IntArray)[it] = it }
        deleted.deleteRange(2, 3)
        // Slots 2 to 4 are removed, the later values move left by 3, and the last three slots
        // become -1. The item at 7 moves to 4, and the item at 3, which lies inside the range, is
        // dropped.
        assertArrayEquals(intArrayOf(0, 1, 5, 6, 7, 8, 9, 10, -1, -1, -1), deleted.primary as IntArray)
        assertEquals(listOf(4), (deleted.secondary as List<FullSpanItem>).map { it.mPosition })
        // A start past the end of the array makes trimFrom report -1. After that, reset sets the
        // item list to null.
        assertEquals(-1, deleted.trimFrom(20))
        deleted.reset()
        assertNull(deleted.secondary)
    }

    @Test
    fun th2_captionTracksAndData() {
        // The two formats differ only in MIME type; both have the label cc and accessibility
        // channel 2.
        val formats = listOf("application/cea-608", "application/cea-708").map { mime ->
            Format(FormatBuilder().apply { sampleMimeType = mime; label = "cc"; accessibilityChannel = 2 })
        }
        val holder = TaggedHolder(formats)
        val output = TrackOutputProvider()
        holder.createCaptionTracks(output, TrackScope())
        // Tracks are keyed 1 and 2 in format order, and each format's id is its key as text.
        assertEquals(mapOf(1 to "1", 2 to "2"), output.tracks.mapValues { it.value.format!!.id })
        assertEquals("application/cea-708", output.tracks.values.last().format!!.sampleMimeType)
        assertEquals(2, output.tracks.values.first().format!!.accessibilityChannel)

        // This payload differs from the one below in its leading bytes, and it yields no sample on
        // any track.
        holder.onCaptionData(7L, ByteReader(byteArrayOf(0, 0, 0, 1, 0, 0, 0, 1, 3, 1, 0, 9, 9, 9)))
        assertTrue(output.tracks.values.all { it.samples.isEmpty() })
        val good = byteArrayOf(0, 0, 1, 0xB2.toByte(), 0x47, 0x41, 0x39, 0x34, 3, 0xC1.toByte(), 0, 4, 5, 6)
        holder.onCaptionData(7L, ByteReader(good))
        // The accepted payload puts one sample on the first track, carrying its last three bytes.
        assertArrayEquals(byteArrayOf(4, 5, 6), output.tracks.values.first().samples.single().second)

        val wrong = TaggedHolder(listOf(Format(FormatBuilder().apply { sampleMimeType = "text/vtt" })))
        val error = runCatching { wrong.createCaptionTracks(TrackOutputProvider(), TrackScope()) }.exceptionOrNull()
        // Any MIME type other than the two caption types fails with exactly this message.
        assertEquals("Invalid closed caption MIME type provided: text/vtt", error!!.message)
    }

    @Test
    fun th3_currentThreadsReportedWithStackTraces() {
        val options = SentryOptions()
        val holder = TaggedHolder(StackTraceFactory(), options)
        // An empty thread map gives null rather than an empty list.
        assertNull(holder.getCurrentThreads(HashMap(), null, false))
        val other = Thread("other")
        val threads = hashMapOf(other to arrayOf(StackTraceElement("a.B", "c", "B.kt", 1)))
        // The current thread is added to the one given, so two results come back. Only the thread
        // whose id is listed is marked crashed.
        val result = holder.getCurrentThreads(threads, arrayListOf(other.id), true)!!
        assertEquals(2, result.size)
        assertEquals(mapOf("other" to true, Thread.currentThread().name to false), result.associate { it.name to it.crashed })
        // That thread's stack trace is flagged as a snapshot.
        assertTrue(result.first { it.name == "other" }.stacktrace!!.snapshot!!)
        options.isAttachStacktrace = false
        val current = holder.getCurrentThreads(hashMapOf(other to arrayOf()), null, false)!!
        // With no crashed-id list, the current thread is the one marked crashed; the sort puts it
        // first here. With attaching turned off, no thread carries a stack trace.
        assertEquals(listOf(true, false), current.sortedBy { it.name != Thread.currentThread().name }.map { it.crashed })
        assertTrue(current.all { it.stacktrace == null })
    }

    @Test
    fun th4_permissionsCached() {
        val app = RuntimeEnvironment.getApplication()
        val holder = TaggedHolder(null, 0, null)
        // The wake-lock permission is first checked here, before any grant.
        assertFalse(holder.hasWakeLockPermission(app))
        shadowOf(app).grantPermissions("android.permission.WAKE_LOCK", "android.permission.ACCESS_NETWORK_STATE")
        // The wake-lock answer stays false after the grant because the first result is kept. The
        // network-state check, first asked after the grant, does see it.
        assertFalse(holder.hasWakeLockPermission(app))
        assertTrue(holder.hasAccessNetworkStatePermission(app))
    }

    @Test
    fun th5_eventStreamsReachLiveDataSinkAndChannel() {
        val live = TaggedHolder(10)
        // Tag 10 sends a TrackEvent to the dispatcher's tracked list and a ValueEvent to its
        // values. It also leaves the last ValueEvent in the live data.
        live.dispatchEvent(TrackEvent("open"))
        live.dispatchEvent(ValueEvent(5))
        val dispatcher = live.secondary as EventDispatcher
        assertEquals("open", dispatcher.tracked.single().name)
        assertEquals(listOf<Any?>(5), dispatcher.values)
        assertTrue((live.primary as MutableLiveData<*>).data is ValueEvent)

        // Tag 9 keeps a queue of pending maps in primary.
        val queue = TaggedHolder(9)
        (queue.primary as ArrayList<Map<*, *>>).add(mapOf("a" to 1))
        val got = ArrayList<Any?>()
        val sink = object : EventSink { override fun success(event: Any?) { got.add(event) } }
        // flushPending sends each queued map to the sink and keeps the sink in secondary until
        // onCancel clears it.
        queue.flushPending(null, sink)
        assertEquals(listOf(mapOf("a" to 1)), got)
        assertSame(sink, queue.secondary)
        queue.onCancel(null)
        assertNull(queue.secondary)

        // The state starts at Int.MIN_VALUE, so the change made by the two calls below can be read
        // as an offset.
        val channel = ChannelHandler(MutableState(Pair(Int.MIN_VALUE, null)), null)
        TaggedHolder(StateHolder(channel), channel).apply { notifyTrue(); publishEmpty() }
        // notifyTrue followed by publishEmpty advances the counter by 2 in total.
        assertEquals(Int.MIN_VALUE + 2, ((channel.target as MutableState).value as Pair<*, *>).first)
    }

    @Test
    fun th6_methodCallsAndStatusCallbacks() {
        // getKeyboardState answers with the map held in this block.
        val factory = StackTraceFactory(ResourceHolder(arrayOf(StateBlock(mapOf("visible" to true)))))
        val holder = TaggedHolder(factory)
        val reply = MethodReply()
        holder.onMethodCall(MethodCall("getKeyboardState"), reply)
        assertEquals(mapOf("visible" to true), reply.result)
        val other = MethodReply()
        holder.onMethodCall(MethodCall("other"), other)
        // Any other method name is answered as not implemented.
        assertTrue(other.notImplemented)

        val callback = MethodReply()
        // Tag 3 reports success as the text User updated. It reports a failure as its code
        // converted to a string, followed by its message.
        val status = TaggedHolder(callback, 3, app.errors.ErrorMapper())
        status.onSuccess()
        assertEquals("User updated", callback.result)
        status.onFailure(IntercomError(404, "missing"))
        assertEquals(listOf("404", "missing"), listOf(callback.errorCode, callback.errorMessage))
    }

    @Test
    fun th7_messengerResultsCancelPendingAndToString() {
        val messenger = MessengerHandler()
        val request = Bundle()
        val holder = TaggedHolder(messenger, 4, request)
        val plain = CountDownTask<Bundle?>(Bundle())
        // A bundle without the google.messenger key leaves the task as it is.
        assertSame(plain, holder.unwrapMessengerResult(plain))
        val carrying = CountDownTask<Bundle?>(Bundle().apply { putString("google.messenger", "m") })
        // With that key present, the result becomes the request bundle the holder was given.
        assertSame(request, holder.unwrapMessengerResult(carrying).result)
        val failed = CountDownTask<Bundle?>(null, IllegalStateException())
        // A failed task is returned unchanged.
        assertSame(failed, holder.unwrapMessengerResult(failed))

        // Tag 15 maps pending results to a flag in primary, and result callbacks to a flag in
        // secondary.
        val pending = TaggedHolder(15)
        val cancelled = BasePendingResult<String>()
        val kept = BasePendingResult<String>()
        val future = ResultCallback<String>()
        (pending.primary as MutableMap<Any, Boolean>).putAll(mapOf(cancelled to true, kept to false))
        (pending.secondary as MutableMap<Any, Boolean>)[future] = false
        val status = Status(16, "gone")
        // With false, only the entry flagged true is failed with the status. The result and the
        // callback flagged false are left untouched.
        pending.cancelPending(false, status)
        assertSame(status, cancelled.failure)
        assertNull(kept.failure)
        assertNull(future.exception)
        pending.cancelPending(true, status)
        // With true, the callback flagged false is also failed, with a StatusException that holds
        // the status.
        assertSame(status, (future.exception as StatusException).status)

        // The result is the text after the last hyphen, followed by the label in parentheses:
        // a-b-c and x give c(x).
        assertEquals("c(x)", TaggedHolder("a-b-c", 5, Label("x")).toString())
        // For these arguments the float array holds 0, 0.5 and 1.
        assertArrayEquals(floatArrayOf(0f, 0.5f, 1f), TaggedHolder(1, 2, 3).secondary as FloatArray, 0f)
        assertSame(TaggedHolder.getInstance(), TaggedHolder.getInstance())
    }
}
