/*
 * Joins two strings by plain concatenation, so "a" and "b" give "ab".
 */
package app.text

object AuthorityBuilder {
    fun join(a: String, b: String) = a + b
}
