package app.tracking

import app.device.DeviceEvent

/** Receives the empty publish of a channel. */
interface Listener {
    fun publishEmpty()

    companion object {
        // A single shared DeviceEvent with no payload, created once with the interface.
        @JvmField val INITIAL = DeviceEvent()
    }
}

/** An event that tracks something by name. */
class TrackEvent(@JvmField val name: String) : DeviceEvent()

/** An event that carries a value. */
class ValueEvent(@JvmField val value: Any?) : DeviceEvent()
