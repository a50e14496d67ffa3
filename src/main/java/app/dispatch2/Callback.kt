package app.dispatch2

/** A callback registered on behalf of [owner]; [kind] tells which role it plays. */
class Callback(@JvmField val kind: Int, @JvmField val owner: Any?)
