/*
 * Names two cache kinds, video and file, with no extra data.
 */
package sx.common

enum class CacheType {
    VIDEO,
    FILE
}
