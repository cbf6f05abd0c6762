// Stand-ins for the media library's player state and counter increments.
package S0

/** A player event whose state [a] carries the media metadata [A.M]. */
class C_2(val a: A) {
    class A(val M: L0.C_2)
}

/** Counter increments: [g] for the first counter, [e] for the second. */
class f_2(val g: Int, val e: Int)
