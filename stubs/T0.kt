// Stand-ins for the media library's analytics owner and playback counters.
package T0

class a_2

/** Playback counters [y] and [z], and the analytics output [o]. */
class k_2 {
    var y = 0
    var z = 0
    var o: L0.I_2? = null
}
