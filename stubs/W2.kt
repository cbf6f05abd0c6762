// Stand-ins for the media library's sample consumer and cue list.
package W2

/** Takes the samples that are not recorded, handed in by its caller. */
interface G_2 {
    fun a(sample: N1.a_2)
}

class a0_2
