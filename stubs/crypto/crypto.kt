// Stand-in for the primitive factory registry types, written from this project's callers.
package crypto

import wrapping.PrimitiveAdapter

data class PrimitiveIndex(@JvmField val keyType: Class<*>, @JvmField val primitiveType: Class<*>)

open class PrimitiveFactory<K, P>(@JvmField val keyType: Class<K>, @JvmField val primitiveType: Class<P>)

class PrimitiveCatalog(
    @JvmField val factories: Map<PrimitiveIndex, PrimitiveFactory<*, *>> = HashMap(),
    @JvmField val wrappers: Map<Any?, PrimitiveAdapter<*, *>> = HashMap()
)
