// Stand-in for a file-to-path converter, written from this project's callers.
package n7

import java.io.File

object d_2 {
    @JvmStatic fun v(file: File): File = file.absoluteFile
}
