// Stand-in for the media library's renderer capability flags, written from this project's callers.
package t7

object e_2 {
    @JvmStatic
    fun g(format: Int, adaptive: Int, tunneling: Int, hardware: Int): Int = format or adaptive or tunneling or hardware
}
