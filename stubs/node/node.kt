// Stand-in for the layout node tree of the UI toolkit (nodes, flags, modifier delegation), written from this project's callers.
package node

import collection.ObjectVector
import ui.ModifierNode

class NodeFlags {
    @JvmField
    var state = 0

    @JvmField
    var layoutPending = false

    @JvmField
    var measurePending = false
}

class NodeChain(@JvmField var head: Any?)

class Node {
    @JvmField
    val flags = NodeFlags()

    @JvmField
    var deactivated = false

    @JvmField
    var attached = false

    @JvmField
    var chain = NodeChain(null)

    @JvmField
    var positionDispatchNeeded = false

    @JvmField
    val childList = ObjectVector(arrayOfNulls<Node>(16))

    /** What the [NodeSetters] wrote, by setter name. */
    @JvmField
    val props = HashMap<String, Any?>()

    fun isAttached(): Boolean = attached

    fun children(): ObjectVector<Node> = childList
}

interface PositionAwareNode {
    fun onPositioned(coordinates: Any)
}

open class Delegator : ModifierNode() {
    @JvmField
    var delegate: ModifierNode? = null
}

object NodeUtils {
    @JvmStatic
    fun requireCoordinator(node: ModifierNode, kind: Int): Any = node.coordinator ?: throw IllegalStateException("Required coordinator of kind $kind is missing")

    @JvmStatic
    fun pop(stack: ObjectVector<ModifierNode>?): ModifierNode? {
        if (stack == null || stack.size == 0) return null
        val top = stack.content[--stack.size]
        stack.content[stack.size] = null
        return top
    }
}

/**
 * Each setter only records its value in props, whereas Compose's node setters assign it to the
 * layout node's measure policy, composition locals, modifier or key hash.
 */
object NodeSetters {
    private fun setter(name: String): (Any?, Any?) -> Unit = { node, value -> (node as Node).props[name] = value }

    @JvmField
    val factory: () -> Any? = { Node() }

    @JvmField
    val setMeasurePolicy = setter("measurePolicy")

    @JvmField
    val setLocalMap = setter("localMap")

    @JvmField
    val setKeyHash = setter("keyHash")

    @JvmField
    val setModifier = setter("modifier")
}
