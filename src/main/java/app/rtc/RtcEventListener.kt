package app.rtc

interface RtcEventListener {
    fun onRoomJoined(userId: String)

    fun onUserJoined(userId: String)

    fun onStreamStatus(userId: String, state: Int)

    fun onVideoSizeChanged(iSurfaceWidth: Int, iSurfaceHeight: Int)

    fun onAudioMuted(muted: Boolean)

    fun onUserLeft(userId: String)

    fun onNetworkQuality(remoteUid: Int, uplinkQuality: Int)

    /**
     * The remaining callbacks have empty defaults, so implementers override only the ones they
     * need.
     */
    fun onDisconnected() {}

    fun onJoinFailed(code: Int, msg: String) {}

    fun onPublishResult(success: Boolean, code: Int, msg: String) {}

    fun onUserOffline(reason: String) {}
}
