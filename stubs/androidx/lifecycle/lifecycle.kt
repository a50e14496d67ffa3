// Stand-in for the lifecycle library (lifecycle events, process owner, live data, view models), written from this project's callers.
package androidx.lifecycle

import kotlin.reflect.KClass

abstract class Lifecycle {
    enum class Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }
}

/** Records the events it is handed. */
class LifecycleRegistry : Lifecycle() {
    @JvmField val events = ArrayList<Event>()

    /**
     * Only records the event, unlike the library registry, which moves its state and notifies
     * observers.
     */
    fun handleLifecycleEvent(event: Event) {
        events.add(event)
    }
}

class ProcessLifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = true
    var stopSent = true
    val registry = LifecycleRegistry()
}

/** Live data: [f] holds a value posted from another thread until j() sets it under lock [a]. */
open class K_2<T> {
    @JvmField val a = Any()
    @JvmField var f: Any? = k
    @JvmField var data: Any? = k
    @JvmField var version = -1

    fun j(value: T) {
        data = value
        version++
    }

    companion object {
        @JvmField val k = Any()
    }
}

class MutableLiveData<T> : K_2<T>() {
    fun setValue(value: T) = j(value)
}

open class k0_2

class o0_2 {
    @JvmField val map = LinkedHashMap<String, k0_2>()
}

fun interface m0_2 {
    fun create(modelClass: KClass<*>, extras: j2.c_2): k0_2
}
