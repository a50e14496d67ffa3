// Stand-in for the error-reporting SDK's view hierarchy node, written from this project's callers.
package io.sentry.android.replay.viewhierarchy

/** A view hierarchy node: [a] runs the drawing task over it. */
class d_2 {
    fun a(task: Runnable) = task.run()
}
