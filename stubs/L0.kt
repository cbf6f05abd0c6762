// Stand-ins for the media library's metadata, audio attributes, analytics output and player listener.
package L0

class C_2
class E_2
class I_2
class d_2

/** The player listener, handed in by its caller. */
interface M_2 {
    fun onMediaMetadataChanged(metadata: C_2)
    fun onAudioAttributesChanged(attributes: d_2)
    fun onCues(cues: N0.c_2)
    fun onCues(cues: W2.a0_2)
    fun onMetadata(metadata: E_2)
}
