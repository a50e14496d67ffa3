package app.status

import com.google.android.gms.common.api.Status

/** A failure carrying its status. */
class StatusException(@JvmField val status: Status) : Exception(status.statusMessage)
