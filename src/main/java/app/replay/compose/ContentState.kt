package app.replay.compose

/** Holds the value shown by the content composables. */
class ContentState(@JvmField var value: Any?)
