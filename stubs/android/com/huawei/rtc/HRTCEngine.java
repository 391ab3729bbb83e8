// Stand-in for Huawei HRTC SDK (com.huawei.rtc), which no registry here serves: only the members this app calls.
// A player-only engine with no media: joining reports success to the handler, remote views are plain surfaces.
package com.huawei.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.huawei.rtc.models.HRTCEngineConfig;
import com.huawei.rtc.models.HRTCJoinParam;
import com.huawei.rtc.utils.HRTCEnums;

/**
 * No media is sent or received: remote views stay blank surfaces, and join results come from local
 * checks, posted to the handler on the main thread, whereas the SDK reports them after reaching
 * its servers.
 */
public class HRTCEngine {
    private static HRTCEngine engine;
    private final IHRTCEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String roomId;

    private HRTCEngine(IHRTCEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The config is ignored, and each call replaces the one stored engine.
     */
    public static synchronized HRTCEngine create(HRTCEngineConfig config, IHRTCEngineEventHandler handler) {
        engine = new HRTCEngine(handler);
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) engine.leaveRoom();
        engine = null;
    }

    /** 0 when the join starts; the handler hears onJoinRoomSuccess, or onJoinRoomFailure without room, user or signature. */
    public int joinRoom(HRTCJoinParam param) {
        if (empty(param.getRoomId()) || empty(param.getUserId())) return 1;
        roomId = param.getRoomId();
        String room = roomId, user = param.getUserId();
        if (empty(param.getAuthorization())) main.post(() -> handler.onJoinRoomFailure(1, "authorization missing"));
        else main.post(() -> handler.onJoinRoomSuccess(room, user));
        return 0;
    }

    public int leaveRoom() {
        roomId = null;
        return 0;
    }

    public int setDefaultSpeakerModel(HRTCEnums.HRTCSpeakerModel model) {
        return 0;
    }

    public SurfaceView createRenderer(Context context) {
        return new SurfaceView(context);
    }

    public int startRemoteStreamView(String userId, SurfaceView view, HRTCEnums.HRTCStreamType type, boolean disableAdjustRes) {
        return roomId == null || view == null ? 1 : 0;
    }

    public int stopRemoteStreamView(String userId) {
        return 0;
    }

    public int updateRemoteRenderMode(String userId, HRTCEnums.HRTCVideoDisplayMode mode, HRTCEnums.HRTCVideoMirrorType mirror) {
        return 0;
    }

    public int startRemoteAuxiliaryStreamView(String userId, SurfaceView view) {
        return roomId == null || view == null ? 1 : 0;
    }

    public int stopRemoteAuxiliaryStreamView(String userId) {
        return 0;
    }

    public int updateRemoteAuxiliaryStreamRenderMode(String userId, HRTCEnums.HRTCVideoDisplayMode mode, HRTCEnums.HRTCVideoMirrorType mirror) {
        return 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
