/*
 * Generic single-method callback that accepts one value of type T.
 */
package app.listener

fun interface ValueListener<T> {
    fun accept(value: T)
}
