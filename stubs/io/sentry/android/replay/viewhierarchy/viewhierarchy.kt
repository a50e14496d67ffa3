// Stand-in for the error-reporting SDK's view hierarchy node, written from this project's callers.
package io.sentry.android.replay.viewhierarchy

import android.graphics.Rect

/** A view hierarchy node with the area it covers on screen and its color; [a] visits it, then its children while the visitor returns true. */
class d_2(@JvmField val rect: Rect?, @JvmField val color: Int, @JvmField val children: List<d_2> = emptyList()) {
    fun a(visitor: (d_2) -> Boolean) {
        if (visitor(this)) children.forEach { it.a(visitor) }
    }
}
