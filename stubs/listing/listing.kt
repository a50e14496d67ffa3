// Stand-in for a list of entries, written from this project's callers.
package listing

class EntryList
