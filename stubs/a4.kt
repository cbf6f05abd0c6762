// Stand-in for the camera library's image consumer, handed in by its caller.
package a4

interface h_2 {
    fun b(value: F.u0_2)
}
