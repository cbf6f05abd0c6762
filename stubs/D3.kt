// Stand-in for the media library's array helper.
package D3

object a_2 {
    /** The first [length] bytes of [data]. */
    fun m(data: ByteArray, length: Int): ByteArray = data.copyOf(length)
}
