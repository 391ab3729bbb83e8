// Stand-in for Huawei HRTC SDK (com.huawei.rtc), which no registry here serves: only the members this app calls.
// The engine's callbacks the app overrides; each does nothing unless overridden.
package com.huawei.rtc;

public abstract class IHRTCEngineEventHandler {
    public void onJoinRoomSuccess(String roomId, String userId) {
    }

    public void onJoinRoomFailure(int errCode, String errMsg) {
    }

    public void onRemoteUserOnline(String roomId, String userId, String userName) {
    }

    public void onRemoteUserOffline(String roomId, String userId, int offlineReason) {
    }

    public void onUserAuxiliaryStreamAvailable(String userId, String streamId, boolean available) {
    }

    public void onFirstRemoteVideoDecoded(String userId, String streamId, int width, int height) {
    }

    public void onFirstRemoteAuxiliaryStreamDecoded(String userId, String streamId, int width, int height) {
    }
}
