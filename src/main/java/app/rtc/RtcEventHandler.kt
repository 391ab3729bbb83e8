/*
 * Turns RTC engine callbacks into calls on an RtcEventListener set through setListener. Join
 * success and failure become one call with a boolean, and auxiliary-stream availability is split
 * into screen-share online and offline.
 */
package app.rtc

import com.huawei.rtc.IHRTCEngineEventHandler

/** Passes the engine's joins and remote streams (main camera and screen share) to the current listener. */
class RtcEventHandler : IHRTCEngineEventHandler() {
    /**
     * While null, every callback is dropped.
     */
    private var listener: RtcEventListener? = null

    fun setListener(listener: RtcEventListener?) {
        this.listener = listener
    }

    override fun onJoinRoomSuccess(roomId: String, userId: String) {
        listener?.onJoinRoomSuccess(true)
    }

    override fun onJoinRoomFailure(errCode: Int, errMsg: String) {
        // Error code and message are not passed on.
        listener?.onJoinRoomSuccess(false)
    }

    override fun onRemoteUserOnline(roomId: String, userId: String, userName: String) {
        listener?.onUserOnline(userId)
    }

    override fun onRemoteUserOffline(roomId: String, userId: String, offlineReason: Int) {
        listener?.onUserOffline(userId, offlineReason)
    }

    override fun onUserAuxiliaryStreamAvailable(userId: String, streamId: String, available: Boolean) {
        if (available) listener?.onScreenShareOnline(userId) else listener?.onScreenShareOffline(userId)
    }

    override fun onFirstRemoteVideoDecoded(userId: String, streamId: String, width: Int, height: Int) {
        // Only the size goes on, so the listener cannot tell whose stream it belongs to.
        listener?.onUserSize(width, height)
    }

    override fun onFirstRemoteAuxiliaryStreamDecoded(userId: String, streamId: String, width: Int, height: Int) {
        listener?.onScreenSize(width, height)
    }
}
