/*
 * Callbacks an RTC screen implements to learn of the room join result, users and screen shares
 * arriving or leaving, and video sizes.
 */
package app.rtc

interface RtcEventListener {
    fun onJoinRoomSuccess(flag: Boolean)

    fun onUserOnline(uid: String)

    fun onUserOffline(userId: String, status: Int)

    fun onUserSize(width: Int, height: Int)

    fun onScreenShareOnline(uid: String)

    fun onScreenShareOffline(uid: String)

    fun onScreenSize(width: Int, height: Int)
}
