// Stand-in for the Flutter engine's binary messenger, written from this project's callers.
package engine

open class Messenger
