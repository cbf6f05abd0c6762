// Stand-in for the location library's position callback, handed in by its caller.
package D2

import android.location.Location

interface a_2 {
    fun a(error: A2.b_2)
    fun b(location: Location)
}
