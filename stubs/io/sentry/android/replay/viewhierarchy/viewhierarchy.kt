// Stand-in for the error-reporting SDK's view hierarchy node, written from this project's callers.
package io.sentry.android.replay.viewhierarchy

/** A view hierarchy node: [a] hands the drawing task to it, which runs it. */
class d_2 {
    @JvmField var visits = 0

    fun a(task: Any?) { visits++; (task as? Runnable)?.run() }
}
