// Stand-in for key events' coordinates and the key type of a crypto library, written from this project's callers.
package keys

class Coordinates(@JvmField val physicalKey: Long, @JvmField val logicalKey: Long)

interface Key
