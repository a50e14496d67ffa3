// Stand-in for a tag that picks a constructor overload, written from this project's callers.
package extraction

class ConstructorTag
