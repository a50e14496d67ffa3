// Stand-in for the media player's event host, written from this project's callers; it is the events package's ListenerHolder.
package player

typealias EventHost = events.ListenerHolder
