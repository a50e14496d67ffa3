// Stand-in for the UI toolkit's composition runtime (composer, applier, state), written from this project's callers.
package runtime

interface Composer

interface State<out T> {
    val value: T
}

open class Applier<N>

/**
 * Records what a composition did: [trail] lists the group and node steps ("skip", "startReusableNode",
 * "createNode", "useNode", "end"), [calls] the stand-in composables that ran with their arguments.
 */
open class ComposerImpl(@JvmField var applier: Any? = Applier<Any?>()) : Composer {
    @JvmField var skipping = false
    @JvmField var inserting = true
    @JvmField var compoundKeyHash = 0
    @JvmField var remembered: Any? = null
    @JvmField var node: Any? = null
    @JvmField val locals = HashMap<Any?, Any?>()
    @JvmField val lambdas = HashMap<Int, Any?>()
    @JvmField val nodes = ArrayList<Any?>()
    @JvmField val trail = ArrayList<String>()
    @JvmField val calls = ArrayList<List<Any?>>()

    fun isSkipping(): Boolean = skipping

    /**
     * This only records "skip". The runtime's composer also moves past the rest of the current
     * group.
     */
    fun skipToGroupEnd() { trail.add("skip") }

    fun currentLocalMap(): Map<Any?, Any?> = HashMap(locals)

    fun startReusableNode() { trail.add("startReusableNode") }

    fun createNode(factory: () -> Any?) {
        trail.add("createNode")
        node = factory().also { nodes.add(it) }
    }

    fun useNode() { trail.add("useNode") }

    fun rememberedValue(): Any? = remembered

    fun updateRememberedValue(value: Any?) { remembered = value }

    fun apply(value: Any?, setter: (Any?, Any?) -> Unit) = setter(node, value)

    fun end(isNode: Boolean) { trail.add(if (isNode) "end node" else "end") }
}

object Composables {
    private const val LOW_BITS = 0x12492492

    @JvmStatic
    fun invalidApplier(): Nothing = throw IllegalStateException("Invalid applier")

    @JvmStatic
    fun updateNode(setter: (Any?, Any?) -> Unit, composer: Composer, value: Any?) = (composer as ComposerImpl).apply(value, setter)

    /** Marks every parameter's "changed" bits as certain, as a restart does. */
    @JvmStatic
    fun updateChangedFlags(flags: Int): Int {
        val low = flags and LOW_BITS
        val high = flags and (LOW_BITS shl 1)
        return (flags and (LOW_BITS or (LOW_BITS shl 1)).inv()) or (low or (high shr 1)) or ((low shl 1) and high)
    }
}
