// Stand-in for a crash-report file store, written from this project's callers.
package b7

import java.io.File

class b_2(@JvmField val b: File)
