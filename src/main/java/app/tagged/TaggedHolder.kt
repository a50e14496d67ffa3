/*
 * A single class plays one of several unrelated roles, chosen by the integer kind fixed at
 * construction, and keeps that role's state in two untyped slots, primary and secondary. Each
 * constructor sets kind and fills the slots; each method then casts the slots back to the types
 * its role expects, so calling a method on an instance built for a different role fails with a
 * ClassCastException. Roles include gradient color stops, a span position array with its full-span
 * list, caption track setup and parsing, Sentry thread snapshots, cached permission checks, queued
 * event delivery and cancelling pending results.
 */
package app.tagged

import app.extractor.CaptionUtil
import app.extractor.InputConnectionHolder
import app.extractor.TrackOutputProvider

import app.core.AppContext

import app.common.EmptyResult

import app.async.CountDownTask
import app.async.ResultCallback
import app.async.ResultTransformer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem

import app.device.ChannelHandler
import app.device.DeviceEvent

import app.tasks.ResourceHolder

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult

import app.tracking.Listener
import app.tracking.TrackEvent
import app.tracking.ValueEvent

import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.sentry.SentryOptions
import io.sentry.protocol.SentryStackTrace
import io.sentry.protocol.SentryThread

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

import app.messaging.MessengerHandler
import app.messaging.TaskExecutors
import app.messaging.TaskListeners

import app.channel.ComposeTask
import app.channel.EventSink
import app.channel.MethodCall
import app.channel.MethodCallHandler
import app.channel.StreamListener

import app.events.EventDispatcher

import app.stack.StackTraceFactory

import app.errors.ErrorMapper

import app.reply.MethodReply

import app.state.StateBlock
import app.state.StateEntry

import app.status.StatusException

import app.media.Format
import app.media.FormatBuilder
import app.media.MimeTypes

import app.tracks.TrackScope

import app.util.Assertions
import app.util.ByteReader

import app.holder.StateHolder
import app.holder.ValueSource

import app.labels.Label

/**
 * The interfaces are implemented together on one class; each override reads the slots in the
 * layout of one particular kind and checks nothing itself.
 */
class TaggedHolder : IntercomStatusCallback
        , StreamListener
        , Listener
        , MethodCallHandler
        , ResultTransformer
        , ValueSource {
    // Role selector, fixed at construction; only toString branches on it directly, while other
    // methods rely on the caller having used the matching constructor.
    @JvmField
    val kind: Int
    // Main state slot; its type depends on kind, for example an IntArray of colors for kind 1 or a
    // LiveData for kind 10.
    @JvmField
    var primary: Any? = null
    // Second state slot, typed by kind like primary; several callbacks (onCancel, flushPending)
    // reassign it after construction.
    @JvmField
    var secondary: Any? = null

    // General constructor that stores the given values as they are; getInstance uses it with kind
    // 0 and both slots null.
    constructor(primary: Any?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    // The flag is not used; both slots stay null.
    constructor(kind: Int, setLabel:Boolean) {
        this.kind = kind
    }

    // Kind 11 with primary left null, so the first hasWakeLockPermission call performs the real
    // permission check; the flag is not used.
    constructor(flag: Boolean) {
        this.kind = 11
    }

    // Marks every position in the existing array as unassigned (-1) without shrinking it, and
    // drops the full-span list held in secondary.
    fun reset() {
        val sn = primary as IntArray?
        sn?.fill(-1)

        secondary = null
    }

    // Kind 3 keeps the action string in primary and the context in secondary.
    constructor(stage: AppContext, action: String) {
        this.kind = 3
        this.primary = action
        this.secondary = stage
    }

    // Kind 13 is the layout onMethodCall expects: the factory in secondary and a reply map in
    // primary, which starts empty.
    constructor(stackTraceFactory: StackTraceFactory) {
        this.kind = 13
        this.secondary = stackTraceFactory
        this.primary = HashMap<Any?, Any?>()
    }

    // Builds the default slot contents for the kinds listed; any other kind gets a byte buffer
    // with 512 bytes of initial capacity in primary and a DataOutputStream writing into that same
    // buffer in secondary.
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> {
                primary = AtomicInteger()
                secondary = AtomicInteger()
            }

            9 -> primary = ArrayList<Map<*, *>>()

            10 -> {
                primary = MutableLiveData<DeviceEvent?>()
                secondary = EventDispatcher()
                // Runs only after both slots are set, because dispatchEvent casts primary to
                // LiveData and secondary to the dispatcher.
                dispatchEvent(Listener.INITIAL)
            }

            11 -> primary = false

            15 -> {
                primary = Collections.synchronizedMap(WeakHashMap<Any, Boolean>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any, Boolean>())
            }

            else -> {
                val stream = ByteArrayOutputStream(512)
                primary = stream
                secondary = DataOutputStream(stream)
            }
        }
    }

    // Kind 12 is the layout getCurrentThreads expects; the options are passed through
    // DeviceEvent.requireNonNull with a message before being stored.
    constructor(stackTraceFactory: StackTraceFactory, options: SentryOptions?) {
        this.kind = 12
        this.primary = stackTraceFactory
        DeviceEvent.requireNonNull("The SentryOptions is required", options)
        this.secondary = options
    }

    // Kind 16: one output slot per caption format, all null until createCaptionTracks fills them;
    // onCaptionData then writes into these slots.
    constructor(captionFormats: List<*>) {
        this.kind = 16
        this.primary = captionFormats
        this.secondary = arrayOfNulls<InputConnectionHolder>(captionFormats.size)
    }

    // Kind 1 from two parallel lists: element i of colors must be an Int and element i of offsets
    // a Float, and offsets needs at least as many elements as colors, or indexing fails.
    constructor(colors: ArrayList<*>, offsets: ArrayList<*>) {
        this.kind = 1
        val size = colors.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (i in 0 until size) {
            (primary as IntArray)[i] = colors[i] as Int
            (secondary as FloatArray)[i] = offsets[i] as Float
        }
    }

    // Two stops placed at offsets 0 and 1.
    constructor(startColor: Int, endColor: Int) {
        this.kind = 1
        primary = intArrayOf(startColor, endColor)
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    // Three stops, with the center color at offset 0.5.
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        this.kind = 1
        primary = intArrayOf(startColor, centerColor, endColor)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    // Kind 17: publishEmpty publishes through the handler in primary, and notifyTrue goes through
    // the holder in secondary.
    constructor(stateHolder: StateHolder, retryEventBus: ChannelHandler) {
        this.kind = 17
        this.secondary = stateHolder
        this.primary = retryEventBus
    }

    // The numeric error code is passed on as text, alongside extra info built by ErrorMapper from
    // the mapper in secondary, to the task held in primary.
    override fun onFailure(intercomError: IntercomError) {
        val code:String = intercomError.errorCode.toString()
        val message: String? = intercomError.errorMessage
        val info = ErrorMapper.build(secondary as ErrorMapper, intercomError.errorCode, message)

        (primary as ComposeTask).error(code, message, info)
    }

    // Always updates the LiveData first; only track and value events are also forwarded to the
    // dispatcher, so null or other event types just change the LiveData value.
    fun dispatchEvent(event: DeviceEvent?) {
        (primary as MutableLiveData<DeviceEvent?>).setValue(event)
        val dispatcher = secondary as EventDispatcher
        if (event is TrackEvent) {
            dispatcher.onTrack(event)
        } else if (event is ValueEvent) {
            dispatcher.onValue(event.value)
        }
    }

    override fun publishEmpty() {
        (primary as ChannelHandler).publish(EmptyResult.INSTANCE)
    }

    // Needs at least 9 readable bytes, two 4-byte ints plus one byte, for the header check;
    // shorter input is ignored.
    fun onCaptionData(durationUs: Long, captionData: ByteReader) {
        if (captionData.remaining() < 9) {
            return
        }
        val userDataStartCode = captionData.readInt()
        val userDataIdentifier = captionData.readInt()
        val headerByte = captionData.readUnsignedByte()
        // Any header that differs from the fixed constants is skipped silently; on a match the
        // reader has moved 9 bytes forward, and the rest is written to the outputs in secondary.
        if (userDataStartCode != 434 || userDataIdentifier != 1195456820 || headerByte != 3) {
            return
        }
        CaptionUtil.writeCaptionData(
            durationUs,
            captionData,
            secondary as Array<InputConnectionHolder?>
        )
    }

    // Lazily created shared instance; the synchronized getter makes concurrent first calls create
    // only one, with kind 0 and empty slots.
    companion object {
        @JvmField
        var instance: TaggedHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): TaggedHolder {
            if (instance == null) {
                instance = TaggedHolder(null, 0, null)
            }
            return instance!!
        }
    }

    // Creates one track output per caption format and stores it at the same index in secondary,
    // which is where onCaptionData later writes; both arrays have equal length because the kind-16
    // constructor sizes secondary from the format list.
    fun createCaptionTracks(output: TrackOutputProvider, scope: TrackScope) {
        val captionStreams = secondary as Array<InputConnectionHolder?>
        val captionSets = primary as List<Format>
        val numCaptionStreams = captionStreams.size

        for (i in 0 until numCaptionStreams) {
            // The scope is reset and advanced before each track so it yields that track's id; it
            // advances again before language is read for the format id.
            scope.reset()
            scope.advance()
            val newOutput = output.track(scope.trackId, 3)
            val captionSet = captionSets[i]
            val captionMimeType = captionSet.sampleMimeType
            val mimeTypeIsRawCea608 =
                captionMimeType == "application/cea-608" || captionMimeType == "application/cea-708"
            // Only the two raw caption MIME types pass this check; any other type fails it before
            // any output is stored for that index.
            Assertions.checkArgument(
                "Invalid closed caption MIME type provided: $captionMimeType",
                mimeTypeIsRawCea608
            )
            val builder = FormatBuilder()

            scope.advance()
            builder.id = scope.language
            builder.sampleMimeType = MimeTypes.normalize(captionMimeType)
            builder.selectionFlags = captionSet.selectionFlags
            builder.roleFlags = captionSet.roleFlags
            builder.label = captionSet.label
            builder.accessibilityChannel = captionSet.accessibilityChannel
            newOutput.setFormat(Format(builder))
            captionStreams[i] = newOutput
        }
    }

    /**
     * Grows the position array so that [numAllocations] fits; new slots are filled with -1.
     */
    fun ensureCapacity(numAllocations: Int) {
        // Positions live in primary as an IntArray; -1 marks an unassigned slot.
        val sn = primary as IntArray?
        if (sn == null) {
            // First allocation has at least 11 slots: a request for 3 gives 11, a request for 20
            // gives 21.
            val sns = IntArray(numAllocations.coerceAtLeast(10) + 1)
            primary = sns
            sns.fill(-1)
        } else if (numAllocations >= sn.size) {
            // Doubles until the index fits: size 11 with a request for 30 grows 11 → 22 → 44,
            // keeps the old entries and fills the new tail with -1.
            var length = sn.size
            while (length <= numAllocations) {
                length *= 2
            }
            val grown = IntArray(length)
            primary = grown
            System.arraycopy(sn, 0, grown, 0, sn.size)
            grown.fill(-1, sn.size, grown.size)
        }
    }

    /**
     * Shifts the entries at and after [position] up by [itemCount], clearing the opened gap.
     */
    fun setentDurationsProtos(position: Int, itemCount: Int) {
        // With no array, or a position past its end, nothing is shifted and the full-span items
        // are left as they are.
        val sn = primary as IntArray?
        if (sn == null || position >= sn.size) return

        val end = position + itemCount
        // Grows the array first so the shifted block has room; entries pushed past the end are
        // dropped.
        ensureCapacity(end)
        val grown = primary as IntArray
        // Example: position 2, itemCount 3 moves the entries from 2 onward up to 5 onward, then
        // slots 2..4 are set to -1.
        System.arraycopy(grown, position, grown, end, grown.size - position - itemCount)
        (primary as IntArray).fill(-1, position, end)

        val ts = secondary as MutableList<FullSpanItem>?
        if (ts != null) {
            // Full-span items at or after the insertion point move up by the same count so they
            // still match their entries.
            for (i in ts.indices.reversed())
                ts[i].takeIf { it.mPosition >= position }
                    ?.apply { mPosition = mPosition + itemCount }
        }
    }

    /**
     * Clears the entries from [number] on, up to the next full-span item at or after it.
     * Returns the end of the cleared range, or -1 when there is nothing to clear.
     */
    fun trimFrom(number: Int): Int {
        // No array, or a start past its end, means nothing to clear, reported as -1.
        val snCache = primary as IntArray? ?: return -1
        if (number >= snCache.size) return -1

        var reassignId = -1

        val ts = secondary as MutableList<FullSpanItem>?
        if (ts != null) {
            // An item sitting exactly at the start is removed first, so the search below finds the
            // next item after it.
            val nearbySequenceInfo = ts.lastOrNull { it.mPosition == number }
            if (nearbySequenceInfo != null) ts.remove(nearbySequenceInfo)
            val adjacentPacketIndex =
                ts.indexOfFirst { it.mPosition >= number }

            if (adjacentPacketIndex != -1) {
                val adjacentSn = ts[adjacentPacketIndex]
                reassignId = adjacentSn.mPosition
                ts.removeAt(adjacentPacketIndex)
            }
        }

        // No full-span item follows: clear everything from the position on.
        if (reassignId == -1) {
            snCache.fill(-1, number, snCache.size)
            return snCache.size
        }

        // Otherwise clear up to and including the position of the following full-span item.
        val trimmedNumberOfSns = (reassignId + 1).coerceAtMost(snCache.size)
        snCache.fill(-1, number, trimmedNumberOfSns)
        return trimmedNumberOfSns
    }

    // Builds Sentry thread entries from the given traces, using the factory and options of a
    // kind-12 instance; an empty map gives null, not an empty list.
    fun getCurrentThreads(
        threads: MutableMap<Thread, Array<StackTraceElement>>,
        mechanismThreadIds: ArrayList<Long>?,
        ignoreCurrentThread: Boolean
    ): ArrayList<SentryThread>? {
        val currentThread = Thread.currentThread()
        if (threads.isEmpty()) {
            return null
        }
        val result = ArrayList<SentryThread>()
        // The calling thread is added to the caller's map when it is missing, so the map passed in
        // is modified.
        if (!threads.containsKey(currentThread)) {
            threads[currentThread] = currentThread.stackTrace
        }
        for ((thread, stackTrace) in threads) {
            // A thread is marked crashed when it is the current thread and that is not ignored, or
            // when its id is in the mechanism list.
            val crashed = thread == currentThread && !ignoreCurrentThread ||
                mechanismThreadIds != null && mechanismThreadIds.contains(thread.id)
            val sentryThread = SentryThread()
            sentryThread.setName(thread.name)
            sentryThread.setPriority(thread.priority)
            sentryThread.setId(thread.id)
            sentryThread.setDaemon(thread.isDaemon)
            sentryThread.setState(thread.state.name)
            sentryThread.setCrashed(crashed)
            val frames = (primary as StackTraceFactory).getStackFrames(stackTrace, false)
            // Frames are attached only when the options enable stack traces and the factory
            // returns at least one frame.
            if ((secondary as SentryOptions).isAttachStacktrace && frames != null && !frames.isEmpty()) {
                val sentryStackTrace = SentryStackTrace(frames)
                sentryStackTrace.setSnapshot(true)
                sentryThread.setStacktrace(sentryStackTrace)
            }
            result.add(sentryThread)
        }
        return result
    }

    // Drops the event sink that flushPending stored in secondary.
    override fun onCancel(arguments: Any?) {
        secondary = null
    }

    fun hasAccessNetworkStatePermission(context: Context): Boolean {
        // The result is cached after the first check.
        if (secondary as Boolean? == null) {
            secondary = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
        }
        // The message appears only when debug logging is on for the tag.
        if (!(secondary as Boolean) && Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
            Log.d(
                "FirebaseInstanceId",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return secondary as Boolean
    }

    // Same cached check as above, stored in primary; a primary preset to false, as
    // constructor(kind) does for kind 11, skips the check and returns false.
    fun hasWakeLockPermission(context: Context): Boolean {
        if (primary as Boolean? == null) {
            primary = context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
        }
        if (!(primary as Boolean) && Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
            Log.d(
                "FirebaseInstanceId",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return primary as Boolean
    }

    // Uses the kind-13 layout; if the factory has no resources, the current map in primary is
    // returned as it stands.
    override fun onMethodCall(args: MethodCall?, result: ComposeTask?) {
        val holder = secondary as StackTraceFactory
        if (holder.resources == null) {
            (result as MethodReply).success(primary as MutableMap<String?, Any>)
            return
        }
        // A null call fails here through the non-null assertion; only getKeyboardState is handled,
        // and every other method name gets notImplemented.
        when (args!!.method) {
            "getKeyboardState" -> {
                try {
                    val resources = holder.resources as ResourceHolder
                    // Replaces primary with a read-only view of the first state block's values, so
                    // later calls made without resources return this same map; an
                    // IllegalStateException replies with an error and leaves primary unchanged.
                    primary = Collections.unmodifiableMap(
                        ((resources.values as Array<StateEntry>)[0] as StateBlock).values
                    )
                } catch (e: IllegalStateException) {
                    (result as MethodReply).error("error", e.message, null)
                    return
                }
                (result as MethodReply).success(primary as MutableMap<String?, Any>)
            }

            else -> (result as MethodReply).notImplemented()
        }
    }

    // Reports success to the task in primary with a fixed message.
    override fun onSuccess() {
        (primary as ComposeTask).success("User updated")
    }

    override fun notifyTrue() {
        (secondary as StateHolder).channel.publish(true)
    }

    // Kind 9: queued maps are delivered in insertion order, the queue is cleared, and the sink is
    // kept in secondary; a null sink with a non-empty queue fails on the non-null assertion.
    override fun flushPending(arguments: Any?, events: EventSink?) {
        val queue = primary as ArrayList<Map<*, *>>
        for (event in queue) {
            events!!.success(event)
        }
        queue.clear()
        secondary = events
    }

    // Kind 5 shows the text after the last '-' followed by the label in parentheses: "a-b-c" with
    // label "x" gives "c(x)"; with no '-' the whole string is used.
    override fun toString(): String {
        when (kind) {
            5 -> {
                val sb = StringBuffer()
                val last = (primary as String).lastIndexOf('-')
                return sb.append(
                    if (last == -1) primary as String else (primary as String).substring(
                        last + 1
                    )
                )
                    .append("(").append((secondary as Label).text()).append(")").toString()
            }

            else -> return super.toString()
        }
    }

    /**
     * Removes [count] entries at [activity], shifting the following entries down.
     */
    fun deleteRange(activity: Int, count: Int) {
        val sn = primary as IntArray?

        // ignore if there's no array or the start lies past its end
        if (sn == null || activity >= sn.size) return

        // Makes the array cover the removed range before the copy.
        ensureCapacity(activity + count)

        val from = activity + count
        val grown = primary as IntArray
        // Example: size 10, activity 2, count 3 moves entries 5..9 down to 2..6 and sets the last
        // 3 slots, 7..9, to -1.
        System.arraycopy(grown, from, grown, activity, grown.size - activity - count)
        grown.fill(-1, grown.size - count, grown.size)

        val ts = secondary as MutableList<FullSpanItem>?
        if (ts != null) {
            // Walks backwards so removeAt does not skip items; items inside the removed range are
            // dropped, and those after it move down by count.
            for (i in ts.indices.reversed()) {
                val item = ts[i]

                if (item.mPosition >= activity) {
                    if (item.mPosition < activity + count) {
                        ts.removeAt(i)
                    } else {
                        item.mPosition = item.mPosition - count
                    }
                }
            }
        }
    }

    // Failed tasks and results without the messenger key are returned unchanged; otherwise a new
    // task is built from the messenger in primary using the bundle in secondary, with a listener
    // on the direct executor.
    override fun unwrapMessengerResult(task: CountDownTask<Bundle?>): CountDownTask<Bundle?> {
        val messenger = primary as MessengerHandler
        if (!task.isSuccessful) {
            return task
        }
        val bundleResult = task.result

        if (bundleResult == null || !bundleResult.containsKey("google.messenger")) {
            return task
        }

        return messenger.toTask(secondary as Bundle).onComplete(TaskExecutors.DIRECT, TaskListeners.DEFAULT)
    }

    // Kind 15: each weak map is copied under its own lock, then acted on outside it, so callbacks
    // do not run while the lock is held and the copies keep the keys alive during the loops.
    fun cancelPending(cancelEntries: Boolean, status: Status) {
        var pendingResultList: HashMap<BasePendingResult<*>, Boolean>
        synchronized(primary as Map<BasePendingResult<*>, Boolean>) {
            pendingResultList = HashMap(
                primary as Map<BasePendingResult<*>, Boolean>
            )
        }

        var resultFutureList: HashMap<ResultCallback<*>, Boolean>
        synchronized(secondary as Map<ResultCallback<*>, Boolean>) {
            resultFutureList = HashMap(
                secondary as Map<ResultCallback<*>, Boolean>
            )
        }

        for ((key, value) in pendingResultList) {
            // Every entry is failed when cancelEntries is set; otherwise only the entries whose
            // flag is true are failed.
            if (cancelEntries || value) {
                key.forceFailureUnlessReady(status)
            }
        }

        for ((key, value) in resultFutureList) {
            if (cancelEntries || value) {
                key.setException(StatusException(status))
            }
        }
    }
}
