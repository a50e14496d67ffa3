/*
 * Wraps one untyped delegate together with an int discriminator, and each method casts the
 * delegate to the type it needs, so the constructor used decides which methods can be called
 * without a ClassCastException. Constructors build the delegate: a b_2 store from a Context, a
 * ViewModel helper from store, factory and extras, an s2.o_2 or A2.b_2 from an int, or an
 * ImageResizer from an EditText. Interface methods forward to the delegate's own methods or work
 * on it directly: pager scrolling, message channels, key mapping, session start, crypto provider
 * lookup and install results. The discriminator changes behaviour only in the two call callbacks.
 * The companion keeps one lazily created shared instance tied to the application context.
 */
package app.bridge

import E7.I_2

import G.j0_2

import J5.A0_2
import J5.P_2
import J5.X
import J5.n1_2
import J5.o0_2
import J5.y0_2
import J5.y_2

import K7.o_2

import K8.m_2

import L.F_2

import N.z_2

import N0.E_2

import Q.S_2
import Q.V_2
import Q.e0_2
import Q.n0_2

import image.picker.ImageResizer

import U.K_2

import W6.r_2

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.lifecycle.k0_2
import androidx.lifecycle.m0_2
import androidx.profileinstaller.ProfileInstallReceiver

import c0.U_2
import c0.Z0_2
import c0.g0_2
import c0.h0_2

import c1.B_2

import com.google.android.gms.internal.measurement.B4_2
import com.google.android.gms.internal.measurement.H1_2

import i1.n_2

import java.io.EOFException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.ReentrantLock

import org.json.JSONException
import org.json.JSONObject

import p2.G_2
import p2.H_2

import s2.w_2

import t0.p_2

/**
 * delegate is a var because h replaces it after construction, and methods that cast it to a
 * non-null type fail until it holds the right kind of object; among instance methods, only
 * onFailure and onResponse read the discriminator field.
 */
class TaggedDelegate(@JvmField val discriminator: Int, @JvmField var delegate: Any?) :
    A2.d_2,
    C3.d_2,
    H.b_2,
    H6.h_2,
    o_2,
    L.l_2,
    V_2,
    U6.b_2,
    V6.a_2,
    l8.f_2,
    ea.g_2 {

    /**
     * The Boolean is ignored and the delegate starts as null, which suits e and h: e does nothing
     * until h registers a receiver.
     */
    constructor(discriminator: Int, marker: Boolean) : this(discriminator, null)

    /**
     * b() and then c() run on the new store before the instance is returned; getInstance builds
     * the shared instance through this constructor.
     */
    constructor(context: Context) : this(0, b_2.a(context)) {
        val store = delegate as b_2
        store.b()
        store.c()
    }

    /**
     * Discriminator 22; getViewModel is the method that uses this delegate.
     */
    constructor(store: androidx.lifecycle.o0_2, factory: m0_2, defaultCreationExtras: j2.c_2) :
        this(22, com.google.firebase.messaging.h_2(store, factory, defaultCreationExtras))

    /**
     * Only 7 gets the s2.o_2(10) that readId3Metadata expects, because it reads 10 header bytes
     * into that object's array a; every other value gets A2.b_2(0).
     */
    constructor(discriminator: Int) : this(discriminator, if (discriminator == 7) s2.o_2(10) else A2.b_2(0))

    /**
     * Discriminator 23; the null check call runs before the !!, which still throws if editText is
     * null and the check returns.
     */
    constructor(editText: EditText?) : this(23, kotlin.run {
        a.a_2.s("editText cannot be null", editText)
        ImageResizer(editText!!)
    })

    fun createRequest(options: l8.k?): ca.c_2? {
        return (delegate as e8.i_2).b(options)
    }

    /**
     * Passes only when j() is true, the text E is non-empty, and a layout with a non-null d()
     * exists; unlike tryRestartSelection it leaves job, m and r untouched and passes false for
     * isNewSelection.
     */
    fun trySelectCursor(offset: Long, adjustment: S7.a_2?): Boolean {
        val state = delegate as K_2
        if (state.j() && state.l().a.E.length != 0) {
            val layout: e0_2? = state.d
            if (layout != null && layout.d() != null) {
                updateSelectionType(state.l(), offset, false, adjustment)
                return true
            }
        }
        return false
    }

    fun requestFocusInput() {
    }

    /**
     * Uses the same gate as trySelectCursor, then re-anchors: stores offset in m, resets r to -1,
     * calls h(true), and updates with isNewSelection true using the m that was just set.
     */
    fun tryRestartSelection(offset: Long, adjustment: S7.a_2?): Boolean {
        val state = delegate as K_2
        if (state.j() && state.l().a.E.length != 0) {
            val layout: e0_2? = state.d
            if (layout != null && layout.d() != null) {
                val job: p_2? = state.j
                if (job != null) {
                    // b() runs on any pending job before the anchor fields change.
                    job.b()
                }
                state.m = offset
                state.r = -1
                state.h(true)
                updateSelectionType(state.l(), state.m, true, adjustment)
                return true
            }
        }
        return false
    }

    /**
     * Reads back-to-back 10-byte headers until EOF or a non-matching marker; only the first tag is
     * parsed and later ones are skipped, but all of them add to bytesPeeked. Example: tags with
     * frame lengths 100 and 50 give bytesPeeked 110 + 60 = 170. It returns null when no tag is
     * found.
     */
    fun readId3Metadata(input: J2.k, framePredicate: S7.a_2?): G_2? {
        val scratch = delegate as s2.o_2
        var metadata: G_2? = null
        var bytesPeeked = 0
        while (true) {
            try {
                input.i(scratch.a, 0, 10, false)
            } catch (e: EOFException) {
                // EOF while reading a header ends the scan normally, which covers short or empty
                // input.
                break
            }
            scratch.G(0)
            // 0x494433 is the "ID3" tag marker
            if (scratch.x() != 4801587) {
                break
            }
            // x() used bytes 0 to 2, so H(3) skips bytes 3 to 5 and t() reads the frames length
            // from bytes 6 to 9.
            scratch.H(3)
            val framesLength = scratch.t()
            // The length excludes the 10-byte header, so 1000 frame bytes make a 1010-byte tag.
            val tagLength = framesLength + 10
            if (metadata == null) {
                val tag = ByteArray(tagLength)
                // The header already in scratch goes first, so the parser receives the whole tag
                // as one array of tagLength bytes.
                System.arraycopy(scratch.a, 0, tag, 0, 10)
                input.i(tag, 10, framesLength, false)
                metadata = X2.h_2(framePredicate).U(tagLength, tag)
            } else {
                input.f(framesLength, false)
            }
            bytesPeeked += tagLength
        }
        // J is reset to 0 and then f moves past exactly bytesPeeked bytes, so the caller continues
        // right after the last tag found.
        input.J = 0
        input.f(bytesPeeked, false)
        return metadata
    }

    /**
     * A view that is not a text editor (outside edit mode) hands off to whatever holds focus in
     * its root; otherwise the view takes focus itself. The content view is the fallback, and
     * nothing is posted unless the final target has window focus.
     */
    fun showKeyboard() {
        val view = delegate as View?
        if (view == null) {
            return
        }
        var target: View?
        if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
            target = view.rootView.findFocus()
        } else {
            view.requestFocus()
            target = view
        }
        if (target == null) {
            target = view.rootView.findViewById<View>(android.R.id.content)
        }
        if (target != null && target.hasWindowFocus()) {
            target.post(B2.h_2(4, target))
        }
    }

    /**
     * Returns the g code 4 for image types decodable on this API level, 1 for other image types,
     * and 0 for a null or non-image MIME type. Example: image/avif gives 1 on API 33 and 4 on API
     * 34.
     */
    fun getFormatSupport(format: p2.p_2): Int {
        val mimeType = format.n
        if (mimeType != null && H_2.i(mimeType)) {
            val sdkInt = w_2.a
            // Image types the platform decoder handles on this API level
            val supported = when (mimeType) {
                "image/avif" -> sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                "image/heic", "image/heif" -> sdkInt >= Build.VERSION_CODES.O
                "image/jpeg", "image/webp", "image/bmp", "image/png" -> true
                else -> false
            }
            return if (supported) t7.e_2.g(4, 0, 0, 0) else t7.e_2.g(1, 0, 0, 0)
        }
        return t7.e_2.g(0, 0, 0, 0)
    }

    /**
     * Both cursor methods end here. The result of K_2.c, tested by W0.H_2.b, picks the Cursor
     * handle when true and Selection when false, and r stores it on the state.
     */
    fun updateSelectionType(layout: B_2?, offset: Long, isNewSelection: Boolean, adjustment: S7.a_2?) {
        val handle = if (W0.H_2.b(K_2.c(delegate as K_2, layout, offset, isNewSelection, false, adjustment, false))) {
            S_2.Cursor
        } else {
            S_2.Selection
        }
        (delegate as K_2).r(handle)
    }

    /**
     * Both the object's monitor and the store's lock a are held while the clear is applied, so
     * callers that hold only the store lock are also excluded.
     */
    @Synchronized
    fun clearPreferences() {
        val store = delegate as b_2
        val lock: ReentrantLock = store.a
        lock.lock()
        try {
            store.b.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    /**
     * If C0 accepts the current time, the R flag is set; a session then starts at once only when
     * this process is reported at foreground importance.
     */
    fun checkForegroundSession() {
        val controller = delegate as n1_2
        controller.x0()
        val storage: X = controller.v0()
        val service = controller.F as o0_2
        if (storage.C0(System.currentTimeMillis())) {
            controller.v0().R.a(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                controller.f().S.g("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * V is updated with timeMillis in every case, while R is set only when C0 accepts the time.
     * Because startSession clears R only after service.h() passes, a session that could not start
     * is tried again on the next call.
     */
    fun checkSessionStart(timeMillis: Long, isForeground: Boolean) {
        val controller = delegate as n1_2
        controller.x0()
        controller.E0()
        if (controller.v0().C0(timeMillis)) {
            controller.v0().R.a(true)
            B4_2.a()
            val service = controller.F as o0_2
            if (service.K.I0(null, y_2.r0)) {
                service.o().G0()
            }
        }
        controller.v0().V.h(timeMillis)
        if (controller.v0().R.b()) {
            startSession(timeMillis)
        }
    }

    /**
     * Returns before touching V, W or R when service.h() is false. Otherwise it records the _sid
     * property, stores the id in W, clears R, then logs _s, and logs _ssr only when the stored
     * referrer is non-empty.
     */
    fun startSession(timeMillis: Long) {
        val controller = delegate as n1_2
        controller.x0()
        val service = controller.F as o0_2
        if (!service.h()) {
            return
        }
        controller.v0().V.h(timeMillis)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger: P_2 = controller.f()
        logger.S.h("Session started, time", elapsedRealtime)
        // Integer division gives whole seconds: 12345678 ms becomes id 12345.
        val sessionId = timeMillis / 1000L
        controller.y0().F0(timeMillis, sessionId, "auto", "_sid")
        controller.v0().W.h(sessionId)
        controller.v0().R.a(false)
        val params = Bundle()
        params.putLong("_sid", sessionId)
        controller.y0().E0(timeMillis, params, "auto", "_s")
        val referrer: String? = controller.v0().b0.u()
        if (!TextUtils.isEmpty(referrer)) {
            val referrerParams = Bundle()
            referrerParams.putString("_ffr", referrer)
            controller.y0().E0(timeMillis, referrerParams, "auto", "_ssr")
        }
    }

    override fun a(): Int {
        return (delegate as N.G_2).l()
    }

    override fun b(page: Int, offset: Int) {
        val pager = delegate as N.G_2
        val fraction = offset.toFloat() / pager.n()
        val scrollPosition: H2.a_2 = pager.c
        (scrollPosition.G as h0_2).g(page)
        (scrollPosition.J as F_2).b(page)
        (scrollPosition.H as g0_2).g(fraction)
        scrollPosition.I = null
        val measurement = pager.w.value as E_2?
        if (measurement != null) {
            measurement.k()
        }
    }

    /**
     * c, f, i and o all forward to the same delegate; i passes no task queue and f passes no
     * callback.
     */
    override fun c(channel: String?, handler: l8.d_2?, taskQueue: ca.c_2?) {
        (delegate as e8.i_2).c(channel, handler, taskQueue)
    }

    /**
     * Uses a default l8.k() for the options.
     */
    override fun d(): ca.c_2? {
        return createRequest(l8.k())
    }

    /**
     * Does nothing until h has set a receiver. The event becomes "$A$:" plus its JSON and is
     * queued on the worker as a W6.l_2 task; a JSON failure is logged and the event dropped, while
     * a null bundle throws from the !!.
     */
    override fun e(bundle: Bundle?, name: String?) {
        val receiver = delegate as W6.p_2?
        if (receiver != null) {
            try {
                val breadcrumb = "\$A\$:" + eventToJson(bundle!!, name)
                val controller: r_2 = receiver.a
                // The timestamp is milliseconds since controller.d, not wall-clock time.
                val timestamp = System.currentTimeMillis() - controller.d
                val worker: W6.o_2 = controller.h
                val task = W6.l_2(worker, timestamp, breadcrumb)
                worker.e.n(task)
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun f(channel: String?, message: ByteBuffer?) {
        (delegate as e8.i_2).o(channel, message, null)
    }

    override fun g(): Int {
        return (delegate as N.G_2).e
    }

    /**
     * Replaces whatever delegate was held, so after this call only methods that cast to W6.p_2
     * keep working.
     */
    override fun h(receiver: W6.p_2?) {
        delegate = receiver
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun i(channel: String?, handler: l8.d_2?) {
        (delegate as e8.i_2).c(channel, handler, null)
    }

    override fun j() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun k(): Int {
        // Returns the a field of the entry t0 picks from the k().a page list.
        return (m_2.t0((delegate as N.G_2).k().a) as N.k).a
    }

    /**
     * Uses the laid-out offset m of the page when it is in the k().a list; otherwise it estimates.
     * Example: page 5, current page 2, pageSize 100, spacing c 10, fraction 0.5 and n() 200 give 3
     * × 110 − 100 = 230.
     */
    override fun l(page: Int): Float {
        val pager = delegate as N.G_2
        val pages = pager.k().a
        var pageInfo: N.k? = null
        for (index in 0 until pages.size) {
            val candidate = pages[index] as N.k
            if (candidate.a == page) {
                pageInfo = candidate
                break
            }
        }
        return if (pageInfo == null) {
            val pageDelta = (page - pager.j()).toFloat()
            val pageSize = pager.m()
            pageDelta * ((pager.o.value as z_2).c + pageSize) - (pager.c.H as g0_2).f() * pager.n()
        } else {
            pageInfo.m.toFloat()
        }
    }

    /**
     * Providers are tried in the listed order and absent ones skipped; the first d() that succeeds
     * wins. The first failure becomes the cause of the final exception, which is null when none of
     * the three providers is installed.
     */
    @Throws(GeneralSecurityException::class)
    override fun m(algorithm: String?): Any? {
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        for (index in 0 until 3) {
            val provider = Security.getProvider(providerNames[index])
            if (provider != null) {
                providers.add(provider)
            }
        }
        var firstFailure: Exception? = null
        for (provider in providers) {
            try {
                return (delegate as H6.j_2).d(algorithm, provider)
            } catch (e: Exception) {
                if (firstFailure == null) {
                    firstFailure = e
                }
            }
        }
        throw GeneralSecurityException("No good Provider found.", firstFailure)
    }

    /**
     * Codes 6, 7 and 8 log at error level with data as the Throwable; every other code logs at
     * debug. The receiver's result code is set to the raw code in all cases.
     */
    override fun n(code: Int, data: Any?) {
        val str: String
        when (code) {
            1 -> str = "RESULT_INSTALL_SUCCESS"
            2 -> str = "RESULT_ALREADY_INSTALLED"
            3 -> str = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> str = "RESULT_NOT_WRITABLE"
            5 -> str = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> str = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> str = "RESULT_IO_EXCEPTION"
            8 -> str = "RESULT_PARSE_EXCEPTION"
            10 -> str = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> str = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> str = ""
        }
        if (((code == 6) || (code == 7)) || (code == 8)) {
            Log.e("ProfileInstaller", str, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", str)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    override fun o(channel: String?, message: ByteBuffer?, callback: l8.e_2?) {
        (delegate as e8.i_2).o(channel, message, callback)
    }

    /**
     * Discriminator 28 completes the CompletableFuture via H1_2.z; any other value wraps t with
     * A1.l_2.j and resumes the continuation with it.
     */
    override fun onFailure(call: ea.d_2?, t: Throwable?) {
        when (discriminator) {
            28 -> H1_2.z(delegate as CompletableFuture<*>, t)
            else -> {
                val failure = A1.l_2.j(t)
                (delegate as g9.g_2).resumeWith(failure)
            }
        }
    }

    /**
     * The success path mirrors onFailure, but passes the response through unwrapped.
     */
    override fun onResponse(call: ea.d_2?, response: ea.P_2?) {
        when (discriminator) {
            28 -> H1_2.y(delegate as CompletableFuture<*>, response)
            else -> (delegate as g9.g_2).resumeWith(response)
        }
    }

    override fun p(scope: j0_2?, offset: Float, velocity: Float, onFrame: H.d_2?, continuation: H.g_2?): Any? {
        // The A.e_2 is built from zero and the given velocity; the branch only casts a
        // non-suspended result and returns the same value either way.
        val result = H.l_2.a(scope, offset, A.e_2.b(0.0f, velocity, 28), delegate as A.z_2, onFrame, continuation)
        return if (result !== O8.a_2.COROUTINE_SUSPENDED) result as H.a_2? else result
    }

    fun writeByte(value: Byte) {
        (delegate as Parcel).writeByte(value)
    }

    override fun r(): Int {
        return (delegate as N.G_2).d
    }

    fun writeFloatValue(value: Float) {
        (delegate as Parcel).writeFloat(value)
    }

    /**
     * Calls the no-argument constructor; an InvocationTargetException is rethrown with the
     * underlying cause rather than the wrapper.
     */
    override fun t(): Any? {
        val constructor = delegate as Constructor<*>
        try {
            return constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke constructor '" + N7.c_2.b(constructor) + "' with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(
                "Failed to invoke constructor '" + N7.c_2.b(constructor) + "' with no args",
                e.cause
            )
        } catch (e: IllegalAccessException) {
            throw RuntimeException(
                "Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                e
            )
        }
    }

    /**
     * Writes a one-byte type tag through the Parcel helpers, then a float only when the unit from
     * i1.m_2.b is non-zero.
     */
    fun writeCompactValue(value: Long) {
        val unitType = i1.m_2.b(value)
        // Type tag: 0 when unset, 1 or 2 for the two unit kinds; the value follows only when set
        var typeCode = 0
        if (!n_2.a(unitType, 0L)) {
            if (n_2.a(unitType, 4294967296L)) {
                typeCode = 1
            } else if (n_2.a(unitType, 8589934592L)) {
                typeCode = 2
            }
        }
        writeByte(typeCode.toByte())
        if (!n_2.a(i1.m_2.b(value), 0L)) {
            writeFloatValue(i1.m_2.c(value))
        }
    }

    /**
     * Modifier checks run in order Shift+Ctrl, Ctrl, Shift, Alt, and only the first matching
     * branch is tried. So Ctrl+Alt with a key mapped only under Alt gets no command here, and 0
     * means the event goes to the delegate's v.
     */
    override fun v(event: KeyEvent): Int {
        var command = 0
        if (event.isShiftPressed && event.isCtrlPressed) {
            val key = A1.l_2.d(event.keyCode)
            if (F0.a_2.a(key, n0_2.i)) {
                command = 35
            } else if (F0.a_2.a(key, n0_2.j)) {
                command = 36
            } else if (F0.a_2.a(key, n0_2.k)) {
                command = 38
            } else if (F0.a_2.a(key, n0_2.l)) {
                command = 37
            }
        } else if (event.isCtrlPressed) {
            val key = A1.l_2.d(event.keyCode)
            if (F0.a_2.a(key, n0_2.i)) {
                command = 4
            } else if (F0.a_2.a(key, n0_2.j)) {
                command = 3
            } else if (F0.a_2.a(key, n0_2.k)) {
                command = 6
            } else if (F0.a_2.a(key, n0_2.l)) {
                command = 5
            } else if (F0.a_2.a(key, n0_2.c)) {
                command = 20
            } else if (F0.a_2.a(key, n0_2.t)) {
                command = 23
            } else if (F0.a_2.a(key, n0_2.s)) {
                command = 22
            } else if (F0.a_2.a(key, n0_2.h)) {
                command = 43
            }
        } else if (event.isShiftPressed) {
            val key = A1.l_2.d(event.keyCode)
            if (F0.a_2.a(key, n0_2.o)) {
                command = 41
            } else if (F0.a_2.a(key, n0_2.p)) {
                command = 42
            }
        } else if (event.isAltPressed) {
            val key = A1.l_2.d(event.keyCode)
            if (F0.a_2.a(key, n0_2.s)) {
                command = 24
            } else if (F0.a_2.a(key, n0_2.t)) {
                command = 25
            }
        }
        return if (command == 0) (delegate as V_2).v(event) else command
    }

    /**
     * The key is the prefix plus the qualified name, so the same class always maps to the same
     * key; local and anonymous classes have no qualified name and are rejected.
     */
    fun getViewModel(modelClass: kotlin.reflect.KClass<*>): k0_2? {
        val canonicalName = modelClass.qualifiedName
        if (canonicalName == null) {
            throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        }
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        return (delegate as com.google.firebase.messaging.h_2).u(modelClass, key)
    }

    /**
     * When b() is 1, a fixed true state is returned; otherwise a state starting at false is
     * returned and a c2.c_2 callback holding it and this is registered through h.
     */
    fun createOnceFlow(): Z0_2 {
        val emojiCompat = a2.j_2.a()
        val state: Z0_2
        if (emojiCompat.b() == 1) {
            // Already loaded: a fixed state is enough
            state = e1.i_2(true)
        } else {
            val loaded: c0.k0_2 = c0.e_2.P(false, U_2.J)
            emojiCompat.h(c2.c_2(loaded, this))
            state = loaded
        }
        return state
    }

    /**
     * A null view makes this a no-op; the window token ties the request to the view's window.
     */
    fun hideKeyboard() {
        val view = delegate as View?
        if (view != null) {
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun logSessionEvent(sessionEvent: I_2?) {
        // The factory is fetched from the q7.b_2 provider on every call, not cached.
        val factory = (delegate as q7.b_2).get() as U4.o_2
        val encoding = R4.c_2("json")
        val transform = A7.m_2(4, this)
        // The transport uses JSON encoding and an A7.m_2 transform bound to this; the event is
        // sent with DEFAULT and an S7.a_2(8) callback.
        factory.a("FIREBASE_APPQUALITY_SESSION", encoding, transform)
            .a(R4.a_2(sessionEvent, R4.d_2.DEFAULT, null), S7.a_2(8))
    }

    companion object {
        /**
         * Set only by getInstance(Context); being a public var, it can be read or replaced without
         * the lock.
         */
        @JvmField
        var instance: TaggedDelegate? = null

        @JvmStatic
        @Throws(JSONException::class)
        fun eventToJson(bundle: Bundle, name: String?): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

        @JvmStatic
        @Synchronized
        fun getApplicationInstance(context: Context): TaggedDelegate {
            return getInstance(context.applicationContext)
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TaggedDelegate {
            val current = instance
            if (current != null) {
                return current
            }
            val created = TaggedDelegate(context)
            instance = created
            return created
        }

        @JvmStatic
        fun getInstance(code: String?): TaggedDelegate {
            val status: y0_2 = if (!TextUtils.isEmpty(code) && code!!.length <= 1) {
                A0_2.b(code[0])
            } else {
                y0_2.UNINITIALIZED
            }
            return TaggedDelegate(8, status)
        }
    }
}
