/*
 * Wraps two values in a Pair; the function is inline, so no extra call remains.
 */
package app.unit

inline fun <A, B> pairOf(first: A, second: B): Pair<A, B> {
    return Pair(first, second)
}
