package app.tasks

/** Holds a resource's state entries. */
class ResourceHolder(@JvmField val values: Array<*>)
