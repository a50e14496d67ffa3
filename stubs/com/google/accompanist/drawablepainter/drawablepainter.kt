// Stand-in for a painter that draws an Android Drawable, written from this project's callers.
package com.google.accompanist.drawablepainter

import android.graphics.drawable.Drawable

class DrawablePainter(@JvmField val drawable: Drawable?)
