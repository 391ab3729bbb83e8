/*
 * Extension functions over RtcEngineHolder join and leave a room, and start or stop rendering a
 * remote user's main or auxiliary stream into a newly created SurfaceView. Listener registration
 * goes through the handler of a holder named rtc from another package, and clearListener detaches
 * it by passing null.
 */
package app.rtc

import android.content.Context
import android.view.SurfaceView
import com.huawei.rtc.models.HRTCJoinParam
import com.huawei.rtc.utils.HRTCEnums
import sx.hwrtc.rtc

fun RtcEngineHolder.joinRoom(roomId: String, userId: String, userName: String, ctime: Long, authorization: String): Boolean {
    val joinParam = HRTCJoinParam().apply {
        this.userId = userId
        this.userName = userName
        this.role = HRTCJoinParam.HRTCRoleType.HRTC_ROLE_TYPE_PLAYER
        this.roomId = roomId
        this.sfuType = 0
        this.optionalInfo = ""
        this.isAutoSubscribeAudio = true
        this.isAutoSubscribeVideo = true
        this.ctime = ctime
        this.authorization = authorization
    }

    // Success is reported only when the engine returns 0; any other code gives false.
    return engine.joinRoom(joinParam) == 0
}

fun RtcEngineHolder.leaveRoom2() {
    engine.leaveRoom()
}

fun RtcEngineHolder.stopRemoteStreamView2(userId: String) {
    engine.stopRemoteStreamView(userId)
}

fun RtcEngineHolder.startRemoteStreamView2(context: Context, userId: String): SurfaceView {
    // Audio is switched to the loudspeaker before the remote view is created.
    engine.setDefaultSpeakerModel(HRTCEnums.HRTCSpeakerModel.HRTC_SPEAKER_MODE_SPEAKER)
    val surfaceView = engine.createRenderer(context.applicationContext)
    // Requests the low-definition stream; the render mode is updated only when starting succeeds,
    // yet the view is returned either way, so callers get a SurfaceView even when the engine
    // returned a non-zero code.
    if (engine.startRemoteStreamView(userId, surfaceView, HRTCEnums.HRTCStreamType.HRTC_STREAM_TYPE_LD, false) == 0) {
        engine.updateRemoteRenderMode(
            userId, HRTCEnums.HRTCVideoDisplayMode.HRTC_VIDEO_DISPLAY_MODE_FILL, HRTCEnums.HRTCVideoMirrorType.HRTC_VIDEO_MIRROR_TYPE_AUTO)
    }
    return surfaceView
}

fun RtcEventListener.setListener() {
    rtc.handler.setListener(this)
}

fun RtcEngineHolder.stopRemoteAuxiliaryStreamView2(userId: String) {
    engine.stopRemoteAuxiliaryStreamView(userId)
}

fun RtcEngineHolder.startRemoteAuxiliaryStreamView2(context: Context, userId: String): SurfaceView {
    val surfaceView = engine.createRenderer(context.applicationContext)
    // Same pattern as the main stream, but the speaker mode is left unchanged.
    if (engine.startRemoteAuxiliaryStreamView(userId, surfaceView) == 0) {
        engine.updateRemoteAuxiliaryStreamRenderMode(
            userId,
            HRTCEnums.HRTCVideoDisplayMode.HRTC_VIDEO_DISPLAY_MODE_FILL,
            HRTCEnums.HRTCVideoMirrorType.HRTC_VIDEO_MIRROR_TYPE_AUTO
        )
    }
    return surfaceView
}

fun clearListener() {
    rtc.handler.setListener(null)
}
