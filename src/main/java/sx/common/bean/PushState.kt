/*
 * Holds two mutable integer flags for receiving push messages and lesson reminders.
 */
package sx.common.bean

data class PushState(
    var isReceivePushMessage: Int,
    var isReceiveLessonRemind: Int
)
