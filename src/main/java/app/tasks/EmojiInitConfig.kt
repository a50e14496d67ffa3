package app.tasks

import android.content.Context

/** Settings for loading the emoji font: the context used to look up the font provider. */
class EmojiInitConfig(@JvmField val context: Context)
