/*
 * Packs several unrelated roles into one class: each constructor sets kind and fills the two
 * untyped slots, context and exifDataCopier, and each method casts those slots to the types its
 * role needs. A method therefore works only on an instance built by the matching constructor; on
 * any other instance its casts throw. The roles include scaling a picked image into the cache
 * directory, emoji-aware EditText setup, counting dropped Sentry items and attaching them as a
 * client report, a debug-gated Sentry logger, crypto factory and wrapper registries, a
 * lock-guarded map of work tokens, word-boundary navigation over text, and a name=value builder
 * for toString. Resizing runs resizeImageIfNeeded, then calculateInSampleSize, then
 * saveScaledBitmap, then the Exif copy.
 */
package image.picker

import app.dispatch.LambdaDispatcher

import upload.UploadTrigger
import upload.UploadTriggerHandle

import node.Delegator
import node.Node
import node.NodeFlags
import node.NodeUtils
import node.PositionAwareNode

import analytics.EventReceiver
import backend.ContextFactory
import backend.MetadataRegistry
import channel.CallChannel
import channel.JsonCodec
import channel.Reply
import checks.Arguments
import clock.TimeSource
import collection.ObjectVector
import crypto.PrimitiveCatalog
import crypto.PrimitiveFactory
import crypto.PrimitiveIndex
import deferred.LazyMode
import deferred.LazyValue
import delegates.LazyFactory
import emoji.EmojiEditableSource
import emoji.EmojiInputWatcher
import engine.Messenger
import exif.ExifCopier
import guard.Guard
import holder.ValueHolder
import inject.InstanceFactory
import insets.KeyboardController
import listeners.SuccessListener
import listing.EntryList
import media.PendingResult
import model.Require
import model.WorkId
import pigeon.ReplyValue
import pigeon.ResultCallback
import provider.ValueProvider
import segment.WordIterator
import task.PostedTask
import text.WordSegmenter
import token.StoredToken
import token.TokenResult
import ui.ModifierNode
import work.RunToken
import wrapping.PrimitiveAdapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.google.firebase.iid.FirebaseInstanceId

import io.sentry.DataCategory
import io.sentry.ILogger
import io.sentry.SentryEnvelopeHeader
import io.sentry.SentryEnvelopeItem
import io.sentry.SentryItemType
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.clientreport.ClientReport
import io.sentry.clientreport.ClientReportKey
import io.sentry.clientreport.DiscardReason
import io.sentry.clientreport.DiscardedEvent
import io.sentry.clientreport.IClientReportRecorder
import io.sentry.h1_2

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicLong

class ImageResizer : InstanceFactory<MetadataRegistry>, WordSegmenter,
    com.google.android.gms.internal.measurement.C_2, ILogger, IClientReportRecorder,
    SuccessListener<TokenResult>, ResultCallback<ReplyValue> {

    // Selects which of the roles below this instance serves.
    @JvmField
    val kind: Int

    /**
     * Primary untyped slot whose runtime type depends on the constructor: the EditText, a factory
     * HashMap, the token lock object, SentryOptions, a Handler, the entry list for kind 17, or
     * whatever the generic constructor is given.
     */
    @JvmField
    var context: Any? = null

    /**
     * Second untyped slot, paired with context, holding what the role needs beside it: the emoji
     * watcher, the wrapper map, the WorkId-to-RunToken map, SentryOptions, the delegate ILogger, a
     * Reply, or a lazy value.
     */
    @JvmField
    var exifDataCopier: Any? = null

    /**
     * Kind 1 attaches an EmojiInputWatcher to the field and installs the shared
     * EmojiEditableSource as its editable factory, creating that shared instance on first use.
     */
    constructor(text: EditText) {
        kind = 1
        context = text
        val watcher = EmojiInputWatcher(text)
        exifDataCopier = watcher
        text.addTextChangedListener(watcher)
        // Double-checked locking: the unlocked test skips the monitor once the instance exists,
        // and the second test under the lock keeps two threads that both saw null from each
        // creating one.
        if (EmojiEditableSource.instance == null) {
            val lock = EmojiEditableSource.lock
            synchronized(lock) {
                if (EmojiEditableSource.instance == null) {
                    val factory = EmojiEditableSource()
                    try {
                        // The class is looked up without being initialized (second argument
                        // false). If the lookup throws, watcherClass is left as it was and the
                        // factory is still published.
                        EmojiEditableSource.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EmojiEditableSource::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // The watcher class is optional; leave it unset.
                    }
                    // Assigned last, after the watcher class lookup and still inside the lock.
                    EmojiEditableSource.instance = factory
                }
            }
        }
        // Runs on every construction, so each EditText gets the same factory instance.
        text.setEditableFactory(EmojiEditableSource.instance)
    }

    companion object {
        /**
         * Maps an envelope item type to the category used as a client-report counter key. Event
         * becomes Error, UserFeedback becomes UserReport, Statsd becomes MetricBucket, CheckIn
         * becomes Monitor and ReplayVideo becomes Replay. Null, ClientReport and any unlisted type
         * fall through to Default. The enum constant is on the left of each comparison, so a null
         * argument is simply unequal.
         */
        @JvmStatic
        fun categoryForItemType(itemType: SentryItemType?): DataCategory {
            if (SentryItemType.Event == itemType) {
                return DataCategory.Error
            }
            if (SentryItemType.Session == itemType) {
                return DataCategory.Session
            }
            if (SentryItemType.Transaction == itemType) {
                return DataCategory.Transaction
            }
            if (SentryItemType.UserFeedback == itemType) {
                return DataCategory.UserReport
            }
            if (SentryItemType.Profile == itemType) {
                return DataCategory.Profile
            }
            if (SentryItemType.Statsd == itemType) {
                return DataCategory.MetricBucket
            }
            if (SentryItemType.Attachment == itemType) {
                return DataCategory.Attachment
            }
            if (SentryItemType.CheckIn == itemType) {
                return DataCategory.Monitor
            }
            if (SentryItemType.ReplayVideo == itemType) {
                return DataCategory.Replay
            }
            return DataCategory.Default
        }

        /**
         * Builds a fresh map under the five fixed keys. A null text is stored as a null value, and
         * the Int positions are boxed unchanged.
         */
        @JvmStatic
        fun buildEditingState(
            text: String?,
            selectionBase: Int,
            selectionExtent: Int,
            composingBase: Int,
            composingExtent: Int
        ): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            map["text"] = text
            map["selectionBase"] = selectionBase
            map["selectionExtent"] = selectionExtent
            map["composingBase"] = composingBase
            map["composingExtent"] = composingExtent
            return map
        }

        // Notifies the position-aware modifier nodes (kind 0x100) of a settled node,
        // then does the same for all of its children.
        @JvmStatic
        fun dispatchPositioned(node: Node) {
            // Only a node in state 5, with no pending layout or measure, not deactivated and
            // attached, gets notified. The recursion into children below runs regardless, and the
            // pending flag is cleared either way.
            val flags: NodeFlags = node.flags
            val state = flags.state
            var index = 0
            if (state == 5 && !flags.layoutPending && !flags.measurePending && !node.deactivated && node.isAttached()) {
                // aggregateKinds is treated as covering this entry and those after it. When bit
                // 0x100 is clear on the head, the whole chain walk is skipped, and the same test
                // later ends the walk early.
                val first = node.chain.head as ModifierNode
                if ((first.aggregateKinds and 0x100) != 0) {
                    var head: ModifierNode? = first
                    while (head != null) {
                        if ((head.kinds and 0x100) != 0) {
                            // Depth-first walk over one chain entry and its delegates. If exactly
                            // one delegate has the bit, current becomes that delegate and the loop
                            // continues without touching the stack. With two or more, current and
                            // every matching delegate are pushed and current is cleared, so the
                            // pop below resumes from them.
                            var current: ModifierNode? = head
                            var stack: ObjectVector<ModifierNode>? = null
                            while (current != null) {
                                if (current is PositionAwareNode) {
                                    // 256 is the same 0x100 bit tested throughout this walk.
                                    current.onPositioned(NodeUtils.requireCoordinator(current, 256))
                                } else if ((current.kinds and 0x100) != 0 && current is Delegator) {
                                    var delegate: ModifierNode? = current.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kinds and 0x100) != 0) {
                                            if (++count == 1) {
                                                current = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = ObjectVector(arrayOfNulls<ModifierNode>(16))
                                                }
                                                if (current != null) {
                                                    stack.add(current)
                                                    current = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // Also reached for an entry that is neither position-aware nor a
                                // matching Delegator. pop receives a stack that may be null, and
                                // the walk ends when it yields null.
                                current = NodeUtils.pop(stack)
                            }
                        }
                        if ((head.aggregateKinds and 0x100) == 0) {
                            break
                        }
                        head = head.child
                    }
                }
            }
            // Cleared even when the state check skipped the notification, so a skipped node is not
            // retried through this flag.
            node.positionDispatchNeeded = false
            val children = node.children()
            val size = children.size
            if (size > 0) {
                val content = children.content
                // The do-while is entered only when size > 0, so content[0] is never read for a
                // node without children.
                do {
                    dispatchPositioned(content[index] as Node)
                } while (++index < size)
            }
        }
    }

    /**
     * Stores the factory in the map held in context, keyed by key type and primitive type.
     * Registering again under the same key is allowed only with an equal factory, checked in both
     * directions so an asymmetric equals still throws. An equal duplicate is a no-op that leaves
     * the stored factory in place.
     */
    @Throws(GeneralSecurityException::class)
    fun registerFactory(factory: PrimitiveFactory<*, *>) {
        val index = PrimitiveIndex(factory.keyType, factory.primitiveType)
        val factories = context as HashMap<PrimitiveIndex, PrimitiveFactory<*, *>>
        if (factories.containsKey(index)) {
            val existing = factories[index] as PrimitiveFactory<*, *>
            if (existing != factory || factory != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $index"
                )
            }
        } else {
            factories[index] = factory
        }
    }

    /**
     * Follows the same rule as registerFactory, but keyed by the wrapper's input class in the map
     * held in exifDataCopier. A null wrapper throws NullPointerException before the map is
     * touched.
     */
    @Throws(GeneralSecurityException::class)
    fun registerWrapper(wrapper: PrimitiveAdapter<*, *>?) {
        if (wrapper == null) {
            throw NullPointerException("wrapper must be non-null")
        }
        val inputClass = wrapper.inputClass()
        val wrappers = exifDataCopier as HashMap<Any?, PrimitiveAdapter<*, *>>
        if (wrappers.containsKey(inputClass)) {
            val existing = wrappers[inputClass] as PrimitiveAdapter<*, *>
            if (existing != wrapper || wrapper != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$inputClass"
                )
            }
        } else {
            wrappers[inputClass] = wrapper
        }
    }

    /**
     * Removes and returns the token for id, or returns null when it is absent. remove, removeAll,
     * tokenFor and contains all synchronize on the object in context, which is a plain Any for
     * kind 11, so they never use the LinkedHashMap concurrently with one another.
     */
    fun remove(id: WorkId): RunToken? {
        val token: RunToken?
        synchronized(context!!) {
            token = (exifDataCopier as LinkedHashMap<WorkId, RunToken>).remove(id)
        }
        return token
    }

    /**
     * Returns the removed tokens in the map's insertion order. For example, three ids whose
     * workSpecId values are a, b and a return the first and third tokens, in that order, when
     * asked for a.
     */
    fun removeAll(workSpecId: String): List<RunToken> {
        val list: List<RunToken>
        synchronized(context!!) {
            val tokens = exifDataCopier as LinkedHashMap<WorkId, RunToken>
            val matching = LinkedHashMap<WorkId, RunToken>()
            for ((key, value) in tokens) {
                if (key.workSpecId == workSpecId) {
                    matching[key] = value
                }
            }
            // Removal runs in a second pass because removing entries from the map while iterating
            // over it would throw ConcurrentModificationException.
            for (id in matching.keys) {
                (exifDataCopier as LinkedHashMap<WorkId, RunToken>).remove(id)
            }
            list = matching.values.toList()
        }
        return list
    }

    /**
     * Returns the path of a scaled, recompressed copy in the cache directory. It returns imagePath
     * unchanged when the bounds cannot be read, when no limit is given and quality is 100 or more,
     * or when the full decode yields null. IOException from saving is rethrown unchecked.
     */
    fun resizeImageIfNeeded(
        imagePath: String,
        maxWidth: Double?,
        maxHeight: Double?,
        imageQuality: Int
    ): String {
        val options = BitmapFactory.Options()

        // Obtain the image size without loading it in memory.
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in. They are -1 when
        // the file cannot be decoded, and the -1 check below then leaves the image unchanged.
        BitmapFactory.decodeFile(imagePath, options)
        val originalWidth = options.outWidth.toFloat()
        val originalHeight = options.outHeight.toFloat()
        Arguments.requireFinite("width", originalWidth)
        Arguments.requireFinite("height", originalHeight)
        if (originalWidth != -1.0f && originalHeight != -1.0f) {
            // Return unmodified if no options are specified.
            if (maxWidth == null && maxHeight == null && imageQuality >= 100) {
                return imagePath
            }
            val file = try {
                // The last non-empty path segment names the output; for example, /a/b/photo.jpg is
                // saved as scaled_photo.jpg.
                val pathParts = imagePath.split("/").dropLastWhile { it.isEmpty() }
                val imageName = pathParts[pathParts.size - 1]
                val sourceWidth = originalWidth.toDouble()
                val sourceHeight = originalHeight.toDouble()
                val aspectRatio = sourceWidth / sourceHeight
                // Each limit is rounded and capped at the source size, so a limit never enlarges
                // the image.
                var width = if (maxWidth != null) {
                    Math.min(sourceWidth, Math.round(maxWidth).toDouble())
                } else {
                    sourceWidth
                }
                var height = if (maxHeight != null) {
                    Math.min(sourceHeight, Math.round(maxHeight).toDouble())
                } else {
                    sourceHeight
                }
                // Aspect correction happens only when an unrounded limit is strictly below the
                // source size.
                val shouldDownscaleWidth = maxWidth != null && maxWidth < sourceWidth
                val shouldDownscaleHeight = maxHeight != null && maxHeight < sourceHeight
                if (shouldDownscaleWidth || shouldDownscaleHeight) {
                    val widthForHeight = height * aspectRatio
                    val heightForWidth = width / aspectRatio
                    // Example with a 4000x3000 source (ratio about 1.333). With only maxHeight
                    // 600, heightForWidth is 3000 > 600, so width becomes round(600 × 1.333) =
                    // 800, giving 800x600. With both limits at 1000, heightForWidth is 750, so the
                    // result is 1000x750.
                    if (heightForWidth > height) {
                        // height is the constraining dimension of the scaling operation
                        width = Math.round(widthForHeight).toDouble()
                    } else {
                        // width is the constraining dimension of the scaling operation
                        height = Math.round(heightForWidth).toDouble()
                    }
                }
                val targetWidth = width.toFloat()
                val targetHeight = height.toFloat()
                Arguments.requireFinite("width", targetWidth)
                Arguments.requireFinite("height", targetHeight)
                val decodeOptions = BitmapFactory.Options()
                // Sampling uses the bounds already in options. It decodes at a power-of-two
                // reduction that stays at least about the target size, and saveScaledBitmap then
                // scales to the exact size.
                decodeOptions.inSampleSize = calculateInSampleSize(
                    options,
                    targetWidth.toInt(),
                    targetHeight.toInt()
                )
                // When the full decode yields null, the original path is returned and nothing is
                // written.
                val bmp = BitmapFactory.decodeFile(imagePath, decodeOptions)
                    ?: return imagePath
                saveScaledBitmap(
                    bmp,
                    targetWidth.toDouble(),
                    targetHeight.toDouble(),
                    imageQuality,
                    imageName
                )
            } catch (e: IOException) {
                throw RuntimeException(e)
            }
            val path = file.path
            // A failed Exif copy is only logged. The scaled file is still returned, possibly
            // without the source's Exif data.
            try {
                ExifCopier.copyExif(
                    ExifInterface(imagePath),
                    ExifInterface(path)
                )
            } catch (e: java.lang.Exception) {
                Log.e("ImageResizer", "Error preserving Exif data on selected image: $e")
            }
            return file.path
        }
        return imagePath
    }

    /**
     * Scales to the given size, with the doubles truncated to ints and no filtering, compresses
     * into memory, then writes cacheDir/scaled_<name>, replacing any earlier file of that name.
     * context must be a Context.
     */
    @Throws(IOException::class)
    fun saveScaledBitmap(
        bmp: Bitmap,
        newWidth: Double?,
        newHeight: Double?,
        imageQuality: Int,
        outputImageName: String
    ): File {
        val scaledBmp =
            Bitmap.createScaledBitmap(bmp, newWidth!!.toInt(), newHeight!!.toInt(), false)
        val fileName = "/scaled_$outputImageName"
        val out = ByteArrayOutputStream()
        // A bitmap with alpha is written as PNG, where the quality value does not reduce size. Any
        // other bitmap is written as JPEG at imageQuality.
        val isPng = scaledBmp.hasAlpha()
        if (isPng) {
            Log.d(
                "ImageResizer",
                "image_picker: compressing is not supported for type PNG. Returning the image with original quality"
            )
        }
        scaledBmp.compress(
            if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
            imageQuality,
            out
        )
        // The missing parent directory is created before the stream is opened, so FileOutputStream
        // does not fail on a missing directory.
        val f = File((context as Context).cacheDir, fileName)
        if (f.parentFile!!.exists()) {
        } else {
            f.parentFile!!.mkdirs()
        }
        // The stream is closed in finally, so a failed write does not leak it, and the IOException
        // still propagates.
        val fo = FileOutputStream(f)
        try {
            fo.write(out.toByteArray())
        } finally {
            fo.close()
        }
        return f
    }

    /**
     * Example: for a 4000x3000 source and an 800x600 target, the halves are 2000x1500. A size of 1
     * passes (2000 ≥ 800, 1500 ≥ 600) and so does 2 (1000, 750), but 4 fails (500 < 800). The
     * result is 4, decoding about 1000x750. A source already within the target returns 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Adds each discarded event from an earlier client report back onto the live counters, so
     * counts carried by a dropped report are reported again. A null report is ignored.
     */
    fun restoreCounts(clientReport: ClientReport?) {
        if (clientReport == null) {
            return
        }
        for (event: DiscardedEvent in clientReport.discardedEvents) {
            addLostCount(event.reason, event.category, event.quantity)
        }
    }

    /**
     * Returns the stored token for id, or creates and stores a new one, inside the lock, so
     * concurrent callers with the same id get the same RunToken.
     */
    fun tokenFor(id: WorkId): RunToken {
        val token: RunToken
        synchronized(context!!) {
            val tokens = exifDataCopier as LinkedHashMap<WorkId, RunToken>
            var existing = tokens[id]
            if (existing == null) {
                existing = RunToken(id)
                tokens[id] = existing
            }
            token = existing
        }
        return token
    }

    /**
     * The list in context is modified in place, putting result at index 0 ahead of whatever it
     * already held, and that same list is sent through the Reply in exifDataCopier.
     */
    override fun success(result: ReplyValue?) {
        val list = context as ArrayList<Any?>
        list.add(0, result)
        (exifDataCopier as Reply<Any?>).reply(list)
    }

    /**
     * Steps back from boundary to boundary until the character at the boundary is not whitespace,
     * so the result starts a word. It returns -1 when no earlier boundary exists. For example,
     * with boundaries 0, 2, 4 and 6 in "ab  cd", starting from 4 skips 2, which is a space, and
     * returns 0.
     */
    override fun previousWordStart(offset: Int): Int {
        var current = offset
        do {
            val wordIterator = exifDataCopier as WordIterator
            wordIterator.checkOffset(current)
            current = wordIterator.iterator.preceding(current)
            if (current == -1) {
                return -1
            }
        } while (Character.isWhitespace((context as CharSequence)[current]))
        return current
    }

    /**
     * Counts each item of a dropped envelope through recordLostEnvelopeItem. A null envelope is
     * ignored, and any exception is logged at ERROR rather than rethrown.
     */
    override fun recordLostEnvelope(reason: DiscardReason, envelope: io.sentry.internal.debugmeta.c_2?) {
        if (envelope == null) {
            return
        }
        try {
            for (item in envelope.F as Iterable<SentryEnvelopeItem>) {
                recordLostEnvelopeItem(reason, item)
            }
        } catch (e: Throwable) {
            (exifDataCopier as SentryOptions).logger.log(SentryLevel.ERROR, e, "Unable to record lost envelope.")
        }
    }

    /**
     * Records a single event through the three-argument overload.
     */
    override fun recordLostEvent(reason: DiscardReason, category: DataCategory) {
        recordLostEvent(reason, category, 1L)
    }

    /**
     * Moves forward until the character just before the boundary is not whitespace, so the result
     * ends a word. For example, with boundaries 0, 2, 4 and 6 in "ab  cd", starting from 2 skips
     * 4, which follows spaces, and returns 6.
     */
    override fun nextWordEnd(offset: Int): Int {
        var current = offset
        do {
            val wordIterator = exifDataCopier as WordIterator
            wordIterator.checkOffset(current)
            current = wordIterator.iterator.following(current)
            if (current == -1) {
                return -1
            }
        } while (Character.isWhitespace((context as CharSequence)[current - 1]))
        return current
    }

    /**
     * Any failure here, including a failing cast of the counter store, is logged at ERROR rather
     * than rethrown.
     */
    override fun recordLostEvent(reason: DiscardReason, category: DataCategory, count: Long) {
        try {
            addLostCount(reason.reason, category.category, count)
        } catch (e: Throwable) {
            (exifDataCopier as SentryOptions).logger.log(SentryLevel.ERROR, e, "Unable to record lost event.")
        }
    }

    /**
     * Forwards to the logger in exifDataCopier only when one is present and isEnabled passes;
     * otherwise the message is dropped. The two other log overloads apply the same gate.
     */
    override fun log(level: SentryLevel, message: String, vararg args: Any?) {
        val logger = exifDataCopier as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, *args)
        }
    }

    /**
     * Builds a new MetadataRegistry on every call from the two providers: the first must yield a
     * Context and the second a ContextFactory.
     */
    override fun get(): MetadataRegistry {
        val appContext = (context as ValueProvider<*>).get() as Context
        val contextFactory = (exifDataCopier as ValueProvider<*>).get()
        return MetadataRegistry(appContext, contextFactory as ContextFactory)
    }

    /**
     * A ClientReport item is not counted as lost; its counts are folded back in through
     * restoreCounts. Any other item adds one to its category. A transaction also adds its span
     * count plus one to Span, so a transaction with 3 spans adds 4 Span and 1 Transaction.
     */
    override fun recordLostEnvelopeItem(reason: DiscardReason, envelopeItem: SentryEnvelopeItem?) {
        val options = exifDataCopier as SentryOptions
        if (envelopeItem == null) {
            return
        }
        try {
            val itemType = envelopeItem.header.type
            if (SentryItemType.ClientReport == itemType) {
                try {
                    restoreCounts(envelopeItem.getClientReport(options.serializer))
                } catch (e: Exception) {
                    // This is logged without the exception, and the report's counts are not added.
                    options.logger.log(SentryLevel.ERROR, "Unable to restore counts from previous client report.")
                }
            } else {
                val category = categoryForItemType(itemType)
                if (category == DataCategory.Transaction) {
                    val transaction = envelopeItem.getTransaction(options.serializer)
                    if (transaction != null) {
                        val spans = transaction.spans
                        addLostCount(reason.reason, DataCategory.Span.category, spans.size + 1L)
                    }
                }
                addLostCount(reason.reason, category.category, 1L)
            }
        } catch (e: Throwable) {
            options.logger.log(SentryLevel.ERROR, e, "Unable to record lost envelope item.")
        }
    }

    /**
     * Notifies each listener when no token is stored or the new value differs from the stored one.
     * result must be non-null.
     */
    override fun onSuccess(result: TokenResult?) {
        val instanceId = context as FirebaseInstanceId
        val token = result!!.value
        val stored = exifDataCopier as StoredToken?
        if (stored == null || token != stored.value) {
            for (listener in instanceId.h) {
                listener.a.i(token)
            }
        }
    }

    /**
     * Builds the reply list from error with a helper and sends it through the same Reply that
     * success uses.
     */
    override fun error(error: Exception?) {
        val list = io.sentry.config.a_2.Q(error)
        (exifDataCopier as Reply<Any?>).reply(list)
    }

    /**
     * Returns true only when debug is on and level is at or above diagnosticLevel in enum order.
     * For example, with diagnosticLevel WARNING, ERROR passes and INFO does not. A null level
     * returns false.
     */
    override fun isEnabled(level: SentryLevel?): Boolean {
        val options = context as SentryOptions
        val diagnosticLevel = options.diagnosticLevel
        if (level == null) {
            return false
        }
        return options.isDebug && level.ordinal >= diagnosticLevel.ordinal
    }

    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
        val logger = exifDataCopier as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, throwable, message, *args)
        }
    }

    override fun m(value: com.google.android.gms.internal.measurement.o_2): com.google.firebase.messaging.y_2 {
        val copy = (context as com.google.firebase.messaging.y_2).N()
        val key = exifDataCopier as String
        copy.O(key, value)
        copy.I[key] = true
        return copy
    }

    override fun log(level: SentryLevel, message: String, throwable: Throwable?) {
        val logger = exifDataCopier as ILogger?
        if (logger != null && isEnabled(level)) {
            logger.log(level, message, throwable)
        }
    }

    /**
     * Returns the next boundary at a non-whitespace character. It returns -1 when no boundary
     * follows or the text end comes first. For example, with boundaries 0, 2, 4 and 6 in "ab  cd",
     * starting from 0 skips 2, a space, and returns 4.
     */
    override fun nextWordStart(offset: Int): Int {
        var current = offset
        while (true) {
            val wordIterator = exifDataCopier as WordIterator
            wordIterator.checkOffset(current)
            current = wordIterator.iterator.following(current)
            if (current == -1) {
                return -1
            }
            val text = context as CharSequence
            // The length test comes before indexing, so the end boundary is never used as a
            // character index.
            if (current == text.length) {
                break
            }
            if (!Character.isWhitespace(text[current])) {
                return current
            }
        }
        return -1
    }

    /**
     * Returns the earlier boundary that directly follows a non-whitespace character. For example,
     * with boundaries 0, 2, 4 and 6 in "ab  cd", starting from 6 skips 4 and returns 2.
     */
    override fun previousWordEnd(offset: Int): Int {
        var current = offset
        do {
            val wordIterator = exifDataCopier as WordIterator
            wordIterator.checkOffset(current)
            current = wordIterator.iterator.preceding(current)
            // A boundary of 0 has no character before it to end a word, and stopping there also
            // keeps current - 1 from going negative.
            if (current == -1 || current == 0) {
                return -1
            }
        } while (Character.isWhitespace((context as CharSequence)[current - 1]))
        return current
    }

    /**
     * Appends name=value for the kind 17 toString. A null is rendered as the text null, so
     * add("w", 3) gives w=3.
     */
    fun add(name: String?, value: Any?) {
        val entry = "$name=$value"
        (context as ArrayList<String>).add(entry)
    }

    /**
     * Tests membership under the same lock as the other token methods. The answer can change as
     * soon as the lock is released.
     */
    fun contains(id: WorkId): Boolean {
        val containsKey: Boolean
        synchronized(context!!) {
            containsKey = (exifDataCopier as LinkedHashMap<WorkId, RunToken>).containsKey(id)
        }
        return containsKey
    }

    /**
     * Drains each counter to zero and builds a ClientReport from the non-zero ones. It returns a
     * new envelope with the original header, the original items and the report appended. When
     * nothing is non-zero, or when building the item throws, the original envelope is returned.
     */
    override fun attachReportToEnvelope(envelope: io.sentry.internal.debugmeta.c_2): io.sentry.internal.debugmeta.c_2 {
        val options = exifDataCopier as SentryOptions
        val date: Date = TimeSource.now()
        val storage = context as h1_2
        val discarded = ArrayList<DiscardedEvent>()
        for ((key, value) in storage.F.a() as Map<ClientReportKey, AtomicLong>) {
            // getAndSet is atomic, so an increment racing with the drain is either included in
            // this report or left for the next one.
            val count = value.getAndSet(0L)
            if (count > 0L) {
                discarded.add(DiscardedEvent(key.reason, key.category, count))
            }
        }
        val clientReport: ClientReport? = if (discarded.isEmpty()) {
            null
        } else {
            ClientReport(date, discarded)
        }
        if (clientReport == null) {
            return envelope
        }
        try {
            options.logger.log(SentryLevel.DEBUG, "Attaching client report to envelope.")
            val items = ArrayList<SentryEnvelopeItem>()
            for (item in envelope.F as Iterable<SentryEnvelopeItem>) {
                items.add(item)
            }
            items.add(SentryEnvelopeItem.fromClientReport(options.serializer, clientReport))
            return io.sentry.internal.debugmeta.c_2(envelope.E as SentryEnvelopeHeader, items)
        } catch (e: Throwable) {
            options.logger.log(SentryLevel.ERROR, e, "Unable to attach client report to envelope.")
            return envelope
        }
    }

    /**
     * For kind 17, prints the simple class name of the wrapped instance and the added entries, for
     * example Foo{a=1, b=2}. Every other kind uses the default toString.
     */
    override fun toString(): String {
        when (kind) {
            17 -> {
                val builder = StringBuilder(100)
                builder.append(exifDataCopier!!.javaClass.simpleName)
                builder.append('{')
                val list = context as ArrayList<String>
                val size = list.size
                for (i in 0 until size) {
                    builder.append(list[i])
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Enters and leaves result's monitor, then posts a PostedTask holding this and result. With no
     * Handler in context, nothing is posted.
     */
    fun postResult(result: PendingResult) {
        synchronized(result) {}
        val handler = context as Handler?
        if (handler != null) {
            handler.post(PostedTask(this, result, 1))
        }
    }

    /**
     * Resolves the lazy value that the View constructor (kind 0) set up and casts it to
     * InputMethodManager.
     */
    fun inputMethodManager(): InputMethodManager {
        return (exifDataCopier as LazyValue<*>).value as InputMethodManager
    }

    /**
     * The log line is written only when verbose logging is enabled for that tag. A missing name
     * drops the message, and missing params become an empty Bundle.
     */
    fun onAnalyticsMessage(id: Int, extras: Bundle) {
        val message = "Analytics listener received message. ID: $id, Extras: $extras"
        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
        val name = extras.getString("name")
        if (name != null) {
            var params = extras.getBundle("params")
            if (params == null) {
                params = Bundle()
            }
            // Params whose _o is clx go to the receiver in context, and all others go to the one
            // in exifDataCopier. A null receiver drops the event.
            val receiver: EventReceiver? = if ("clx" == params.getString("_o")) {
                context as EventReceiver?
            } else {
                exifDataCopier as EventReceiver?
            }
            if (receiver != null) {
                receiver.onEvent(params, name)
            }
        }
    }

    /**
     * Increments only counters that already exist in the store's map, so an unknown reason and
     * category pair is not counted. count must be non-null when a counter matches.
     */
    fun addLostCount(reason: String, category: String, count: Long?) {
        val key = ClientReportKey(reason, category)
        val counters = (context as h1_2).F.a() as Map<ClientReportKey, AtomicLong>
        val counter = counters[key]
        if (counter != null) {
            counter.addAndGet(count!!)
        }
    }

    /**
     * Generic form: the caller picks kind and fills both slots, so the slot types must match what
     * that kind's methods cast to.
     */
    constructor(primary: Any?, kind: Int, secondary: Any?) {
        this.kind = kind
        context = primary
        exifDataCopier = secondary
    }

    /**
     * Kind 4 keeps the handle in context and the trigger in exifDataCopier.
     */
    constructor(trigger: UploadTrigger?, handle: UploadTriggerHandle?) {
        kind = 4
        context = handle
        exifDataCopier = trigger
    }

    /**
     * Kind 17 keeps the non-null instance whose class name toString prints, plus an empty list
     * that add fills.
     */
    constructor(instance: Any?) {
        kind = 17
        Guard.notNull(instance)
        exifDataCopier = instance
        context = ArrayList<String>()
    }

    /**
     * Kind 15 keeps the name in exifDataCopier and the time source in context.
     */
    constructor(name: String?, timeSource: TimeSource?, holder: ValueHolder?) {
        kind = 15
        exifDataCopier = name
        context = timeSource
    }

    /**
     * Kind 12 is the logger role. isEnabled needs the options, while the delegate logger may be
     * null, in which case every log call is dropped.
     */
    constructor(options: SentryOptions?, logger: ILogger?) {
        kind = 12
        Require.notNull("SentryOptions is required.", options)
        context = options
        exifDataCopier = logger
    }

    /**
     * Kind 13 is the client-report role. The options supply the serializer and logger, and a fresh
     * h1_2 provides the F.a() map that the counting methods read.
     */
    constructor(options: SentryOptions?) {
        kind = 13
        exifDataCopier = options
        context = h1_2()
    }

    /**
     * Kind-only form: 5 gets a node vector, 6 nothing, 9 a ValueHolder and an EntryList, 11 the
     * lock object and LinkedHashMap used by the token methods, and any other kind two empty
     * HashMaps.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> context = ObjectVector(arrayOfNulls<Node>(16))
            6 -> {
                // Nothing to set up.
            }
            9 -> {
                context = ValueHolder()
                exifDataCopier = EntryList()
            }
            11 -> {
                context = Any()
                exifDataCopier = LinkedHashMap<Any?, Any?>()
            }
            else -> {
                context = HashMap<Any?, Any?>()
                exifDataCopier = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Kind 2 copies the catalog's maps, so registrations made here do not change the catalog.
     */
    constructor(catalog: PrimitiveCatalog) {
        kind = 2
        context = HashMap(catalog.factories)
        exifDataCopier = HashMap(catalog.wrappers)
    }

    /**
     * Kind 0 keeps the view and a lazily resolved value that inputMethodManager reads; the
     * LambdaDispatcher is given this instance. On Android R and newer, a KeyboardController is
     * also built for the view.
     */
    constructor(view: View) {
        kind = 0
        context = view
        exifDataCopier = LazyFactory.create(LazyMode.NONE, LambdaDispatcher(28, this))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            KeyboardController(13, view).view = view
        }
    }

    /**
     * Kind 14 opens the flutter/textinput channel with the JSON codec, keeps it in context and
     * sets a handler built around this instance.
     */
    constructor(messenger: Messenger) {
        kind = 14
        val handler = io.flutter.plugin.platform.c_2(11, this)
        val channel = CallChannel(messenger, "flutter/textinput", JsonCodec.INSTANCE, null)
        context = channel
        channel.setHandler(handler)
    }
}
