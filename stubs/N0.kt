// Stand-in for the media library's cue group.
package N0

class c_2
