/*
 * Bundles many unrelated callback roles behind two untyped fields, target and delegate, which the
 * chosen constructor fills and each method casts to the types it needs, so an instance serves only
 * the methods whose casts match what it was built with. Media-source and DRM events go through
 * resolveWindowPeriod, which maps the window index and period into the holder's numbering. They
 * then post a task to the handler of the EventHost in delegate, and an event for an unknown period
 * is dropped. Other methods answer method-channel and device-info calls, decode JSON response
 * bodies, read transport-stream section entries, query and insert preferences through the database
 * in target, test views against bounds, and parse path strings into nodes using delegate as a
 * growable float buffer.
 */
package app.device

import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.J_2
import androidx.recyclerview.widget.l0_2
import androidx.work.impl.WorkDatabase
import callback.Entry
import callback.ResultCallback
import channel.CallHandler
import channel.Channel
import channel.MessageHandler
import channel.MethodCall
import channel.MethodResult
import channel.Reply
import com.google.android.gms.internal.measurement.Q1_2
import com.google.android.gms.internal.measurement.c_2
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.h_2
import com.google.android.gms.internal.measurement.p_2
import com.google.gson.JsonIOException
import com.google.gson.Strictness
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import conversion.Converter
import drm.DrmEventListener
import events.StateTask
import extractor.BitArray
import extractor.ExtractorOutput
import flow.MutableState
import flow.ReadOnlyState
import flow.States
import http.BomAwareReader
import http.ResponseBody
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.sentry.ILogger
import io.sentry.T1_2
import json.JsonSettings
import layout.LayoutValue
import media.ParsableBytes
import media.SystemHandlerWrapper
import media.TimestampAdjuster
import messages.BinaryReply
import path.Arc
import path.Close
import path.Curve
import path.FloatTables
import path.Horizontal
import path.Line
import path.Move
import path.Quad
import path.RelativeArc
import path.RelativeCurve
import path.RelativeHorizontal
import path.RelativeLine
import path.RelativeMove
import path.RelativeQuad
import path.RelativeSmoothCurve
import path.RelativeSmoothQuad
import path.RelativeVertical
import path.SmoothCurve
import path.SmoothQuad
import path.Vertical
import player.EventHost
import playlist.DrmEventTask
import playlist.LoadEventTask
import playlist.SourceHolder
import replies.ReplyResult
import source.LoadData
import source.LoadErrorTask
import source.LoadInfo
import source.PeriodId
import source.SourceEventListener
import sql.SqlQuery
import state.ValueHolder
import support.IntercomBridge
import tables.ProgramTableReader
import tasks.EventTask
import ts.SectionPayloadReader
import ts.SectionReader
import ts.TrackIdGenerator
import ts.TsExtractor
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.locks.ReentrantLock

class ChannelHandler : IntercomStatusCallback, CallHandler, Converter, MessageHandler, SectionPayloadReader,
    ResultCallback, SourceEventListener, DrmEventListener {

    /**
     * Second collaborator, whose type depends on the constructor used; parsePathData may replace
     * it with a larger FloatArray while reading numbers.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * First collaborator; every method casts it to the type it expects, so a call on an instance
     * built for another role fails at that cast.
     */
    @JvmField
    var target: Any? = null

    /**
     * Stores both objects as given, with no null check, for the event, database, JSON and
     * method-result roles.
     */
    constructor(target: Any?, delegate: Any?) {
        this.target = target
        this.delegate = delegate
    }

    // The flag only tells this overload apart; it takes its arguments in the opposite order
    constructor(delegate: Any?, target: Any?, swapped: Boolean) {
        this.delegate = delegate
        this.target = target
    }

    /**
     * Kinds 5, 6, 9 and 18 set both fields; any other kind leaves target null and makes delegate a
     * 64-slot float buffer, which is the setup parsePathData needs.
     */
    constructor(kind: Int) {
        when (kind) {
            5 -> {
                target = Rect()
                delegate = Rect()
            }
            6 -> {
                target = ReentrantLock()
                delegate = LinkedHashMap<Any?, Any?>()
            }
            9 -> {
                // Kind 9 gives the two ordered maps applyHandlers walks, first target and then
                // delegate.
                target = TreeMap<Int, Any?>()
                delegate = TreeMap<Int, Any?>()
            }
            18 -> {
                // The first component counts the published values
                val state = States.create(kotlin.Pair(Int.MIN_VALUE, null))
                // publish casts target to MutableState, so this kind is the one that supports
                // publish; the counter starts at Int.MIN_VALUE.
                target = state
                delegate = ReadOnlyState(state, 4)
            }
            else -> delegate = FloatArray(64)
        }
    }

    /**
     * The deque is created and stored in target before the logger check, so a null logger throws
     * while the item is not yet queued.
     */
    constructor(logger: ILogger, item: T1_2) {
        val deque = LinkedBlockingDeque<T1_2>()
        target = deque
        Checks.notNull("logger is required", logger)
        delegate = logger
        // push puts the item at the head, which is what peekItem returns.
        deque.push(item)
    }

    /**
     * One shared object in delegate is reused by findViewWithinBounds and isViewWithinBounds,
     * which overwrite its fields on every check, so those calls must not overlap on one instance.
     */
    constructor(callback: J_2) {
        target = callback
        val flags = l0_2()
        flags.a = 0
        delegate = flags
    }

    /**
     * Leaves both fields null; they are public, so they must be assigned before any method that
     * casts them is called.
     */
    constructor()

    /**
     * Needs a SourceHolder in target and an EventHost in delegate; the task is handed to the
     * host's handler rather than run here. The trailing 1 is what sets this DrmEventTask apart
     * from those posted by onKeysLoaded (0), onKeysRemoved (2) and onSessionReleased (3).
     */
    override fun onKeysRestored(windowIndex: Int, periodId: PeriodId?) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(DrmEventTask(this, pair, 1))
        }
    }

    /**
     * Same resolve-then-post flow as the other event methods, with an EventTask marked 24;
     * onSessionManagerError posts the same task type marked 25.
     */
    override fun onFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(EventTask(this, pair, loadData, 24))
        }
    }

    /**
     * The load events all post a LoadEventTask and differ only in the trailing number: started 0,
     * completed 1, canceled 2.
     */
    override fun onLoadCanceled(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(LoadEventTask(this, pair, loadInfo, loadData, 2))
        }
    }

    override fun onLoadCompleted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(LoadEventTask(this, pair, loadInfo, loadData, 1))
        }
    }

    override fun onSessionReleased(windowIndex: Int, periodId: PeriodId?) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(DrmEventTask(this, pair, 3))
        }
    }

    /**
     * Mutates the list held in target by inserting the entry at index 0, then replies with that
     * same list, so repeated calls keep prepending to it. For example, after entries A and then B,
     * the reply holds B, A.
     */
    override fun onResult(value: Any?) {
        val entry = value as Entry
        @Suppress("UNCHECKED_CAST")
        val list = target as ArrayList<Any>
        list.add(0, entry)
        (delegate as Reply<Any?>).reply(list)
    }

    /**
     * Reads one table section of four-byte entries from the transport stream. A first byte other
     * than 0, or a clear top bit in the second byte, ignores the section entirely, and the id-0
     * removal at the end is then skipped as well.
     */
    override fun consume(data: ParsableBytes) {
        if (data.readUnsignedByte() != 0) {
            return
        }
        if ((data.readUnsignedByte() and 0x80) == 0) {
            return
        }
        // Skips the rest of the section header so that only the four-byte entries remain.
        data.skipBytes(6)
        // Integer division drops any partial entry, so 13 bytes left give 3 entries.
        val entryCount = data.bytesLeft() / 4
        val extractor = delegate as TsExtractor
        for (index in 0 until entryCount) {
            // Each four-byte entry holds a 16-bit number, 3 skipped bits and a 13-bit id
            val bits = target as BitArray
            // Reuses the BitArray in target as scratch space, refilled and rewound for each entry.
            // Example: the bytes 00 01 E1 00 give number 1, skip the three set bits, and leave id
            // 0x100, which is 256.
            data.readBytes(bits.data, 0, 4)
            bits.setPosition(0)
            val number = bits.readBits(16)
            bits.skipBits(3)
            if (number == 0) {
                // An entry whose number is 0 carries no table to follow, so its 13 bits are read
                // past and nothing is registered.
                bits.skipBits(13)
            } else {
                val id = bits.readBits(13)
                // An id that already has a reader is left alone, so remainingTables rises only
                // once per new id even if the id repeats.
                if (extractor.readers.get(id) == null) {
                    extractor.readers.put(id, SectionReader(ProgramTableReader(extractor, id)))
                    extractor.remainingTables++
                }
            }
        }
        // Runs after all entries, including when there were none, and removes whatever reader the
        // extractor holds under id 0.
        extractor.readers.remove(0)
    }

    /**
     * Nothing needs setting up for this reader, so the call has no effect.
     */
    override fun init(adjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {
    }

    /**
     * Walks children from fromIndex toward toIndex, with toIndex excluded. A child that passes the
     * preferred test is returned at once; otherwise the result is the last child in walk order
     * that passed the acceptable test, or null. Example: 0 to 3 visits 0, 1, 2; 3 to 0 visits 3,
     * 2, 1; equal indices visit nothing and give null.
     */
    fun findViewWithinBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = target as J_2
        val parentStart = callback.e()
        val parentEnd = callback.d()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var index = fromIndex
        // The test is != rather than < so that one loop serves both directions; the bounds must be
        // reachable by steps of 1.
        while (index != toIndex) {
            val child = callback.a(index)
            val childStart = callback.c(child)
            val childEnd = callback.b(child)
            // The shared object's fields are rewritten for each child before any test, so no value
            // carries over from the previous child.
            val flags = delegate as l0_2
            flags.b = parentStart
            flags.c = parentEnd
            flags.d = childStart
            flags.e = childEnd
            // A flag set of 0 skips that test, so passing 0 for preferredFlags makes the method
            // return only the last acceptable child.
            if (preferredFlags != 0) {
                flags.a = preferredFlags
                if (flags.a()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.a = acceptableFlags
                if (flags.a()) {
                    // Overwritten on each later match, so in a reverse walk the acceptable child
                    // nearest toIndex wins.
                    acceptable = child
                }
            }
            index += step
        }
        return acceptable
    }

    /**
     * Decodes the call with the channel's codec and hands it to the CallHandler in target, with
     * replies routed through a ReplyResult over the given reply. Decoding happens before the try,
     * so a decode failure is not caught here.
     */
    @Throws(InterruptedException::class)
    override fun onMessage(buffer: ByteBuffer, reply: BinaryReply) {
        val channel = delegate as Channel
        val call = channel.codec.decodeCall(buffer)
        try {
            (target as CallHandler).onMethodCall(call, ReplyResult(this, 1, reply))
        } catch (e: RuntimeException) {
            Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
            val message = e.message
            val stackTraceString = Log.getStackTraceString(e)
            reply.reply(channel.codec.encodeError(message, stackTraceString))
        }
    }

    /**
     * Like the other load events, but the task also carries the IOException and the canceled flag
     * so the listener call can be replayed with them.
     */
    override fun onLoadError(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(
                LoadErrorTask(this, pair, loadInfo, loadData, error, wasCanceled, 1)
            )
        }
    }

    override fun onLoadStarted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(LoadEventTask(this, pair, loadInfo, loadData, 0))
        }
    }

    /**
     * Forwards the state value unchanged inside a StateTask, marked 4.
     */
    override fun onSessionAcquired(windowIndex: Int, periodId: PeriodId?, state: Int) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(StateTask(this, pair, state, 4))
        }
    }

    /**
     * A null periodId always resolves, to the shifted index with a null period. A non-null one
     * resolves only if some stored id has the same sequence number; the first match wins and
     * otherwise null is returned, which makes every caller drop its event. Example:
     * firstWindowIndex 3 and windowIndex 2 give index 5.
     */
    fun resolveWindowPeriod(windowIndex: Int, periodId: PeriodId?): Pair<Int, PeriodId?>? {
        val holder = target as SourceHolder
        var resolved: PeriodId? = null
        if (periodId != null) {
            for (index in 0 until holder.periodIds.size) {
                if ((holder.periodIds[index] as PeriodId).sequenceNumber == periodId.sequenceNumber) {
                    // The new id is built from the incoming periodId, not the stored one; only its
                    // period uid changes, to a pair of the holder's uid and the old uid.
                    resolved = periodId.withPeriodUid(Pair.create(holder.uid, periodId.periodUid))
                    break
                }
            }
            if (resolved == null) {
                return null
            }
        }
        return Pair.create(windowIndex + holder.firstWindowIndex, resolved)
    }

    /**
     * Unlike onResult, this does not touch target: the reply in delegate receives the helper's
     * result for the error.
     */
    override fun onError(error: Exception) {
        val list = io.sentry.config.a_2.Q(error)
        (delegate as Reply<Any?>).reply(list)
    }

    /**
     * Needs a WorkDatabase in target. It returns null both when no row matches the key and when
     * the stored value is SQL NULL; only the first row is read.
     */
    fun getLongValue(key: String): Long? {
        val query = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        val database = target as WorkDatabase
        database.b()
        val cursor = database.n(query, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            // Closing the cursor and releasing the query both happen in finally, so they run even
            // when reading the row throws.
            cursor.close()
            query.release()
        }
    }

    /**
     * Throws ClassCastException when the holder's value is not a LayoutValue, for instance when it
     * is null.
     */
    fun currentValue(): LayoutValue {
        return (delegate as ValueHolder).value as LayoutValue
    }

    /**
     * The insert runs between the database's c() and k() calls. p() is reached only when the
     * insert returns normally, while k() runs in finally either way, so a throwing insert skips
     * p().
     */
    fun insertPreference(preference: Preference) {
        val database = target as WorkDatabase
        database.b()
        database.c()
        try {
            (delegate as PreferenceInserter).insert(preference)
            database.p()
        } finally {
            database.k()
        }
    }

    /**
     * Turns a response body into one value using the TypeAdapter in delegate and the settings in
     * target. The reader created for the body is stored back on it, so a later read of the same
     * body reuses it.
     */
    override fun convert(value: Any?): Any? {
        val body = value as ResponseBody
        var reader = body.reader
        if (reader == null) {
            val source = body.source()
            val contentType = body.contentType()
            // UTF-8 is the fallback passed to charset and is used when the body has no content
            // type at all.
            val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            reader = BomAwareReader(source, charset)
            body.reader = reader
        }
        val settings = target as JsonSettings
        val jsonReader = JsonReader(reader)
        // An unset strictness falls back to legacy strict
        var strictness = settings.strictness
        if (strictness == null) {
            strictness = Strictness.LEGACY_STRICT
        }
        jsonReader.strictness = strictness
        try {
            val result = (delegate as TypeAdapter<*>).read(jsonReader)
            // Anything left after the value is rejected; for example "1 2" reads 1, then peek
            // finds the second number and the method throws.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            // The body is closed on success and on every failure, including the not-fully-consumed
            // error.
            body.close()
        }
    }

    /**
     * Runs a single bound test for one view, using the same shared object and field setup as
     * findViewWithinBounds but a fixed flag set.
     */
    fun isViewWithinBounds(view: View): Boolean {
        val callback = target as J_2
        val parentStart = callback.e()
        val parentEnd = callback.d()
        val childStart = callback.c(view)
        val childEnd = callback.b(view)
        val flags = delegate as l0_2
        flags.b = parentStart
        flags.c = parentEnd
        flags.d = childStart
        flags.e = childEnd
        // Fixed combination of bound flags
        flags.a = 24579
        return flags.a()
    }

    /**
     * Needs a MethodResult in target and the bridge in delegate. The numeric error code is sent as
     * a string and the details come from the bridge's errorDetails helper.
     */
    override fun onFailure(intercomError: IntercomError) {
        val code = intercomError.errorCode.toString()
        val errorMessage = intercomError.errorMessage
        val details = IntercomBridge.errorDetails(
            delegate as IntercomBridge,
            intercomError.errorCode,
            intercomError.errorMessage
        )
        (target as MethodResult).error(code, errorMessage, details)
    }

    /**
     * Answers only "getDeviceInfo"; any other method name gets notImplemented. Needs a
     * PackageManager in target and a WindowManager in delegate, and the reply is one map with
     * nested maps for version and display metrics.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        if (call.method != "getDeviceInfo") {
            (result as ReplyResult).notImplemented()
            return
        }
        val map = HashMap<String, Any>()
        map["board"] = Build.BOARD
        map["bootloader"] = Build.BOOTLOADER
        map["brand"] = Build.BRAND
        map["device"] = Build.DEVICE
        map["display"] = Build.DISPLAY
        map["fingerprint"] = Build.FINGERPRINT
        map["hardware"] = Build.HARDWARE
        map["host"] = Build.HOST
        map["id"] = Build.ID
        map["manufacturer"] = Build.MANUFACTURER
        map["model"] = Build.MODEL
        map["product"] = Build.PRODUCT
        // The ABI arrays are copied into lists so that the reply holds lists rather than arrays.
        map["supported32BitAbis"] = listOf(*Build.SUPPORTED_32_BIT_ABIS)
        map["supported64BitAbis"] = listOf(*Build.SUPPORTED_64_BIT_ABIS)
        map["supportedAbis"] = listOf(*Build.SUPPORTED_ABIS)
        map["tags"] = Build.TAGS
        map["type"] = Build.TYPE
        // True unless some emulator marker matches. Because && binds tighter than ||, the first
        // marker needs both brand and device to start with "generic"; a brand of "generic" alone
        // does not count.
        map["isPhysicalDevice"] = !(
            Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.PRODUCT.contains("sdk") ||
                Build.PRODUCT.contains("vbox86p") ||
                Build.PRODUCT.contains("emulator") ||
                Build.PRODUCT.contains("simulator")
            )
        val features = (target as PackageManager).systemAvailableFeatures
        // Features without a name are dropped so that the list holds only strings.
        val namedFeatures = features.filter { it.name != null }
        map["systemFeatures"] = namedFeatures.map { it.name }

        val version = HashMap<String, Any>()
        val sdkInt = Build.VERSION.SDK_INT
        // BASE_OS, PREVIEW_SDK_INT and SECURITY_PATCH exist only from API 23, so older devices
        // leave these three keys out of the map.
        if (sdkInt >= Build.VERSION_CODES.M) {
            version["baseOS"] = Build.VERSION.BASE_OS
            version["previewSdkInt"] = Build.VERSION.PREVIEW_SDK_INT
            version["securityPatch"] = Build.VERSION.SECURITY_PATCH
        }
        version["codename"] = Build.VERSION.CODENAME
        version["incremental"] = Build.VERSION.INCREMENTAL
        version["release"] = Build.VERSION.RELEASE
        version["sdkInt"] = sdkInt
        map["version"] = version

        val defaultDisplay = (delegate as WindowManager).defaultDisplay
        val metrics = DisplayMetrics()
        // Real metrics are used, so the size includes areas the system reserves, not just the app
        // window.
        defaultDisplay.getRealMetrics(metrics)
        val displayMetrics = HashMap<String, Any>()
        // Pixel counts are sent as Double while the dpi values stay Float.
        displayMetrics["widthPx"] = metrics.widthPixels.toDouble()
        displayMetrics["heightPx"] = metrics.heightPixels.toDouble()
        displayMetrics["xDpi"] = metrics.xdpi
        displayMetrics["yDpi"] = metrics.ydpi
        map["displayMetrics"] = displayMetrics

        // Build.getSerial exists from API 26 and needs a permission; older releases read the
        // static SERIAL field instead.
        if (sdkInt >= Build.VERSION_CODES.O) {
            var serial = "unknown"
            try {
                serial = Build.getSerial()
            } catch (e: SecurityException) {
                // Without the permission the serial stays "unknown"
            }
            map["serialNumber"] = serial
        } else {
            map["serialNumber"] = Build.SERIAL
        }
        (result as ReplyResult).success(map)
    }

    /**
     * Reports a fixed success message through the MethodResult in target, the same one onFailure
     * reports errors to.
     */
    override fun onSuccess() {
        (target as MethodResult).success("User created")
    }

    /**
     * Reads path data into node objects appended to nodes. delegate must already be a FloatArray,
     * which is reused for each command's numbers and replaced when it fills. A command takes
     * numbers separated by whitespace or commas until a non-number, and only whole groups of its
     * arity become nodes.
     */
    fun parsePathData(pathData: String, nodes: ArrayList<Any>) {
        val fullLength = pathData.length
        // The raw bits of NaN mark "no number here"; parsed text never yields NaN, so the value
        // alone says whether a number was read.
        val nanBits = Float.NaN.toRawBits().toLong() and 0xffffffffL
        var end = pathData.length
        var index = 0
        // Characters up to and including space count as blank and are trimmed from both ends
        // before parsing.
        while (index < end && pathData[index] <= ' ') index++
        while (end > index && pathData[end - 1] <= ' ') end--
        var count = 0
        while (index < end) {
            var next = 0
            var command = '\u0000'
            // Find the next command letter; 'e' belongs to numbers
            while (true) {
                next = index + 1
                command = pathData[index]
                // OR-ing with 0x20 lowercases ASCII letters, and the product is at most 0 only
                // inside 'a'..'z'. Example: 'M' (0x4D) becomes 0x6D, 'm'.
                val lower = command.code or 0x20
                if ((lower - 'z'.code) * (lower - 'a'.code) <= 0 && lower != 'e'.code) {
                    break
                }
                // With no command letter before the end, command is cleared and the outer loop
                // resumes at next, which then ends the parse.
                if (next >= end) {
                    command = '\u0000'
                    break
                }
                index = next
            }
            if (command == '\u0000') {
                index = next
                continue
            }
            // z takes no numbers, so for it the number loop is skipped and next stays just after
            // the letter.
            if ((command.code or 0x20) != 'z'.code) {
                count = 0
                while (true) {
                    while (next < end && pathData[next] <= ' ') next++
                    // Packs the end position into the upper and the float bits into the lower half
                    val packed: Long = run parse@{
                        // Blank input up to the end gives the NaN marker, which stops the number
                        // loop.
                        if (next == end) {
                            return@parse (next.toLong() shl 32) or nanBits
                        }
                        var ch = pathData[next]
                        val negative = ch == '-'
                        var start = next
                        if (negative) {
                            start = next + 1
                            if (start == end) {
                                return@parse (start.toLong() shl 32) or nanBits
                            }
                            ch = pathData[start]
                            // A lone minus, or a minus followed by anything but a digit or a dot,
                            // gives NaN.
                            if ((ch - '0') !in 0..9 && ch != '.') {
                                return@parse (start.toLong() shl 32) or nanBits
                            }
                        }
                        var mantissa = 0L
                        var integerEnd = start
                        while (integerEnd != end) {
                            val digit = ch - '0'
                            if (digit !in 0..9) break
                            mantissa = mantissa * 10L + digit
                            integerEnd++
                            ch = if (integerEnd < fullLength) pathData[integerEnd] else '\u0000'
                        }
                        // digitCount so far is the number of integer digits; it later gains the
                        // fraction digits.
                        var digitCount = integerEnd - start
                        val fractionStart: Int
                        var cursor: Int
                        var exponent: Int
                        if (integerEnd != end && ch == '.') {
                            fractionStart = integerEnd + 1
                            cursor = fractionStart
                            // Take four fraction digits at once while all four are digits
                            while (end - cursor >= 4) {
                                // Each char sits in its own 16-bit lane, so the chunk holds four
                                // chars; a lane that is not a digit gives -1 and stops this loop,
                                // leaving the rest to the one-digit loop.
                                val chunk = pathData[cursor].code.toLong() or
                                    (pathData[cursor + 1].code.toLong() shl 16) or
                                    (pathData[cursor + 2].code.toLong() shl 32) or
                                    (pathData[cursor + 3].code.toLong() shl 48)
                                val offset = chunk - 13511005043687472L
                                val fourDigits =
                                    if ((((chunk + 19703549022044230L) or offset) and 0x7f007f007f007fL.inv()) != 0L) {
                                        -1
                                    } else {
                                        ((offset * 281475406208040961L) ushr 48).toInt()
                                    }
                                if (fourDigits < 0) break
                                // Appends the four digits in one step; for example, a mantissa of
                                // 3 followed by "1250" becomes 31250.
                                mantissa = mantissa * 10000L + fourDigits
                                cursor += 4
                            }
                            ch = if (cursor < fullLength) pathData[cursor] else '\u0000'
                            while (cursor != end) {
                                val digit = ch - '0'
                                if (digit !in 0..9) break
                                mantissa = mantissa * 10L + digit
                                cursor++
                                ch = if (cursor < fullLength) pathData[cursor] else '\u0000'
                            }
                            // The exponent is minus the number of fraction digits. Example: "12.5"
                            // gives mantissa 125, digitCount 3 and exponent -1.
                            exponent = fractionStart - cursor
                            digitCount -= exponent
                        } else {
                            fractionStart = integerEnd
                            cursor = integerEnd
                            exponent = 0
                        }
                        // Text such as "." or "-." has no digits and yields NaN at the cursor.
                        if (digitCount == 0) {
                            return@parse (cursor.toLong() shl 32) or nanBits
                        }
                        var numberEnd = cursor
                        var explicitExponent = 0
                        // An exponent part such as "1.5e3" adds 3 to the earlier -1, giving
                        // mantissa 15 and exponent 2.
                        if ((ch.code or 0x20) == 'e'.code) {
                            numberEnd = cursor + 1
                            val sign = if (numberEnd < fullLength) pathData[numberEnd] else '\u0000'
                            val negativeExponent = sign == '-'
                            if (negativeExponent || sign == '+') {
                                numberEnd = cursor + 2
                            }
                            var exponentChar = pathData[numberEnd]
                            while (numberEnd != end) {
                                val digit = exponentChar - '0'
                                if (digit !in 0..9) break
                                // Digits beyond a value of 1024 are still consumed but no longer
                                // added, so a very long exponent cannot overflow the int.
                                if (explicitExponent < 1024) {
                                    explicitExponent = explicitExponent * 10 + digit
                                }
                                numberEnd++
                                exponentChar = if (numberEnd < fullLength) pathData[numberEnd] else '\u0000'
                            }
                            if (negativeExponent) {
                                explicitExponent = -explicitExponent
                            }
                            exponent += explicitExponent
                        }
                        var slowPath = false
                        // More than 19 significant digits may have overflowed the long mantissa;
                        // leading zeros and dots are first discounted, and only if too many digits
                        // remain are they re-read.
                        if (digitCount > 19) {
                            var zeroChar = pathData[start]
                            var zeroIndex = start
                            while (numberEnd != end && (zeroChar == '0' || zeroChar == '.')) {
                                if (zeroChar == '0') {
                                    digitCount--
                                }
                                zeroIndex++
                                zeroChar = if (zeroIndex < fullLength) pathData[zeroIndex] else '\u0000'
                            }
                            if (digitCount > 19) {
                                // Keep only as many digits as fit below 10^18
                                var digitChar = pathData[start]
                                mantissa = 0L
                                while (start != integerEnd &&
                                    java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) < 0
                                ) {
                                    mantissa = mantissa * 10L + (digitChar - '0')
                                    start++
                                    digitChar = if (start < fullLength) pathData[start] else '\u0000'
                                }
                                if (java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) >= 0) {
                                    // The exponent is raised by the number of integer digits that
                                    // were dropped.
                                    exponent = integerEnd - start + explicitExponent
                                } else {
                                    var fractionChar = pathData[fractionStart]
                                    var fractionIndex = fractionStart
                                    while (fractionIndex != cursor &&
                                        java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) < 0
                                    ) {
                                        mantissa = mantissa * 10L + (fractionChar - '0')
                                        fractionIndex++
                                        fractionChar =
                                            if (fractionIndex < fullLength) pathData[fractionIndex] else '\u0000'
                                    }
                                    exponent = fractionStart - fractionIndex + explicitExponent
                                }
                                // Marks the mantissa as truncated so that the exact fast path
                                // below is skipped.
                                slowPath = true
                            }
                        }
                        // Example: "12.5" meets these limits and gives 125 / 10, which is 12.5.
                        if (-10 <= exponent && exponent < 11 && !slowPath &&
                            java.lang.Long.compareUnsigned(mantissa, 16777216L) <= 0
                        ) {
                            // Small mantissa and power of ten: a float multiply or divide is exact
                            var result = mantissa.toFloat()
                            val powers = FloatTables.powersOfTen
                            result = if (exponent < 0) result / powers[-exponent] else result * powers[exponent]
                            if (negative) {
                                result = -result
                            }
                            return@parse (numberEnd.toLong() shl 32) or (result.toRawBits().toLong() and 0xffffffffL)
                        }
                        // A zero mantissa keeps its sign, so "-0.0" gives -0.0f.
                        if (mantissa == 0L) {
                            val zero = if (negative) -0.0f else 0.0f
                            return@parse (numberEnd.toLong() shl 32) or (zero.toRawBits().toLong() and 0xffffffffL)
                        }
                        if (-126 <= exponent && exponent < 128) {
                            // 128-bit multiply by the table mantissa for this power of ten
                            val factor = FloatTables.powerMantissas[exponent + 325]
                            // The mantissa is shifted until its top bit is set, and the high half
                            // of its product with the table entry is assembled from 32-bit pieces.
                            val leadingZeros = java.lang.Long.numberOfLeadingZeros(mantissa)
                            val normalized = mantissa shl leadingZeros
                            val low = normalized and 0xffffffffL
                            val high = normalized ushr 32
                            val factorLow = factor and 0xffffffffL
                            val factorHigh = factor ushr 32
                            val cross = factorHigh * low
                            val product = high * factorHigh +
                                ((high * factorLow + ((low * factorLow) ushr 32) + (cross and 0xffffffffL)) ushr 32) +
                                (cross ushr 32)
                            val upperBit = (product ushr 63).toInt()
                            val shifted = product ushr (upperBit + 9)
                            var shift = leadingZeros + (upperBit xor 1)
                            val lowBits = product and 0x1ffL
                            // When the low nine bits are all ones, or zero with this pattern in
                            // shifted, rounding cannot be settled here, and the number goes to the
                            // platform parse below.
                            if (lowBits != 511L && (lowBits != 0L || (shifted and 3L) != 1L)) {
                                var rounded = (shifted + 1L) ushr 1
                                // When rounding carries past the mantissa width, the shift drops
                                // by one and the mantissa is reset.
                                if (rounded >= 9007199254740992L) {
                                    shift--
                                    rounded = 4503599627370496L
                                }
                                val fraction = rounded and 0x10000000000000L.inv()
                                val biasedExponent = ((exponent * 217706L) shr 16) + 1024 + 63 - shift
                                // An exponent outside the normal double range also falls through
                                // to the platform parse.
                                if (biasedExponent in 1L..2046L) {
                                    val signBit = if (negative) Long.MIN_VALUE else 0L
                                    // The bits form a double, which is then narrowed to float.
                                    val result = Double.fromBits((biasedExponent shl 52) or fraction or signBit).toFloat()
                                    return@parse (numberEnd.toLong() shl 32) or
                                        (result.toRawBits().toLong() and 0xffffffffL)
                                }
                            }
                        }
                        // The fast paths cannot decide; let the platform parse the text
                        val text = pathData.substring(next, numberEnd)
                        (numberEnd.toLong() shl 32) or (text.toFloat().toRawBits().toLong() and 0xffffffffL)
                    }
                    // Unpacks the packed result: the upper half is where scanning resumes, the
                    // lower half the float bits.
                    next = (packed ushr 32).toInt()
                    val value = Float.fromBits((packed and 0xffffffffL).toInt())
                    if (!value.isNaN()) {
                        val buffer = delegate as FloatArray
                        buffer[count] = value
                        count++
                        if (count >= buffer.size) {
                            val grown = FloatArray(count * 2)
                            delegate = grown
                            System.arraycopy(buffer, 0, grown, 0, buffer.size)
                        }
                    }
                    // Any run of commas after a number is skipped; hitting the end or a NaN ends
                    // this command's numbers.
                    while (next < end && pathData[next] == ',') next++
                    if (next >= end || value.isNaN()) {
                        break
                    }
                }
            }
            index = next
            val args = delegate as FloatArray
            // Numbers left over after the last whole group are ignored; for example, L with three
            // numbers gives one Line.
            when (command) {
                'z', 'Z' -> nodes.add(Close)
                'm' -> {
                    // Extra pairs after the first move become lines, relative for m; with fewer
                    // than two numbers nothing is added.
                    val last = count - 2
                    if (last >= 0) {
                        nodes.add(RelativeMove(args[0], args[1]))
                        for (k in 2..last step 2) {
                            nodes.add(RelativeLine(args[k], args[k + 1]))
                        }
                    }
                }
                'M' -> {
                    val last = count - 2
                    if (last >= 0) {
                        nodes.add(Move(args[0], args[1]))
                        for (k in 2..last step 2) {
                            nodes.add(Line(args[k], args[k + 1]))
                        }
                    }
                }
                'l' -> for (k in 0..count - 2 step 2) {
                    nodes.add(RelativeLine(args[k], args[k + 1]))
                }
                'L' -> for (k in 0..count - 2 step 2) {
                    nodes.add(Line(args[k], args[k + 1]))
                }
                'h' -> for (k in 0 until count) {
                    nodes.add(RelativeHorizontal(args[k]))
                }
                'H' -> for (k in 0 until count) {
                    nodes.add(Horizontal(args[k]))
                }
                'v' -> for (k in 0 until count) {
                    nodes.add(RelativeVertical(args[k]))
                }
                'V' -> for (k in 0 until count) {
                    nodes.add(Vertical(args[k]))
                }
                'c' -> for (k in 0..count - 6 step 6) {
                    nodes.add(RelativeCurve(args[k], args[k + 1], args[k + 2], args[k + 3], args[k + 4], args[k + 5]))
                }
                'C' -> for (k in 0..count - 6 step 6) {
                    nodes.add(Curve(args[k], args[k + 1], args[k + 2], args[k + 3], args[k + 4], args[k + 5]))
                }
                's' -> for (k in 0..count - 4 step 4) {
                    nodes.add(RelativeSmoothCurve(args[k], args[k + 1], args[k + 2], args[k + 3]))
                }
                'S' -> for (k in 0..count - 4 step 4) {
                    nodes.add(SmoothCurve(args[k], args[k + 1], args[k + 2], args[k + 3]))
                }
                'q' -> for (k in 0..count - 4 step 4) {
                    nodes.add(RelativeQuad(args[k], args[k + 1], args[k + 2], args[k + 3]))
                }
                'Q' -> for (k in 0..count - 4 step 4) {
                    nodes.add(Quad(args[k], args[k + 1], args[k + 2], args[k + 3]))
                }
                't' -> for (k in 0..count - 2 step 2) {
                    nodes.add(RelativeSmoothQuad(args[k], args[k + 1]))
                }
                'T' -> for (k in 0..count - 2 step 2) {
                    nodes.add(SmoothQuad(args[k], args[k + 1]))
                }
                'a' -> for (k in 0..count - 7 step 7) {
                    nodes.add(
                        RelativeArc(
                            args[k],
                            args[k + 1],
                            args[k + 2],
                            java.lang.Float.compare(args[k + 3], 0.0f) != 0,
                            java.lang.Float.compare(args[k + 4], 0.0f) != 0,
                            args[k + 5],
                            args[k + 6]
                        )
                    )
                }
                'A' -> for (k in 0..count - 7 step 7) {
                    nodes.add(
                        Arc(
                            args[k],
                            args[k + 1],
                            args[k + 2],
                            java.lang.Float.compare(args[k + 3], 0.0f) != 0,
                            java.lang.Float.compare(args[k + 4], 0.0f) != 0,
                            args[k + 5],
                            args[k + 6]
                        )
                    )
                }
                else -> throw IllegalArgumentException("Unknown command for: $command")
            }
        }
    }

    /**
     * Forwards the exception inside an EventTask marked 25, after the same period check as the
     * other events.
     */
    override fun onSessionManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(EventTask(this, pair, error, 25))
        }
    }

    /**
     * Returns the head of the deque without removing it, or null when the deque is empty.
     */
    fun peekItem(): T1_2? {
        return (target as LinkedBlockingDeque<*>).peek() as T1_2?
    }

    /**
     * Same flow as the other DRM events, with 2 as the marker.
     */
    override fun onKeysRemoved(windowIndex: Int, periodId: PeriodId?) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(DrmEventTask(this, pair, 2))
        }
    }

    /**
     * Bumps the counter kept in the pair's first component, so publishing the same value twice
     * still stores two different pairs. Example: from the initial pair the first call stores
     * Int.MIN_VALUE + 1.
     */
    fun publish(value: Any?) {
        val state = target as MutableState
        val next = ((state.value as kotlin.Pair<*, *>).first as Number).toInt() + 1
        state.put(kotlin.Pair(next, value))
    }

    // Restores the event state after a first-stage handler that reports status 2 or none
    fun applyHandlers(runtime: com.google.firebase.messaging.y_2, event: c_2) {
        // One wrapper around the event is passed to every handler in both maps.
        val wrapper = g3_2(event)
        @Suppress("UNCHECKED_CAST")
        val first = target as TreeMap<Int, Any?>
        // TreeMap keys iterate in ascending order, so the handlers run sorted by key.
        for (key in first.keys) {
            // The clone is taken before each handler so that handler's changes can be undone by
            // restoring it.
            val snapshot = event.b.clone() as d_2
            val outcome = (first[key] as p_2).b(runtime, Collections.singletonList(wrapper))
            val status = if (outcome is h_2) Q1_2.k(outcome.E) else -1
            if (status != 2 && status != -1) {
                continue
            }
            event.b = snapshot
        }
        @Suppress("UNCHECKED_CAST")
        val second = delegate as TreeMap<Int, Any?>
        for (key in second.keys) {
            val outcome = (second[key] as p_2).b(runtime, Collections.singletonList(wrapper))
            if (outcome is h_2) {
                Q1_2.k(outcome.E)
            }
        }
    }

    /**
     * Same flow as the other DRM events, with 0 as the marker.
     */
    override fun onKeysLoaded(windowIndex: Int, periodId: PeriodId?) {
        val pair = resolveWindowPeriod(windowIndex, periodId)
        if (pair != null) {
            val handler = (delegate as EventHost).handler
            (handler as SystemHandlerWrapper).post(DrmEventTask(this, pair, 0))
        }
    }
}
