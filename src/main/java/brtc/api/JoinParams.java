/*
 * Carries the room-entry data. The constructor takes the app id first and the signature last,
 * which differs from the field order, and toString prints the signature only as *** or null.
 */
package brtc.api;

/**
 * 进房参数
 */
public class JoinParams {
    public String roomId;
    public UserIdentity user;
    public String sign;
    public String appId;

    public JoinParams(String sdkAppId, String roomId, UserIdentity user, String signature) {
        this.roomId = roomId;
        this.user = user;
        this.sign = signature;
        this.appId = sdkAppId;
    }

    @Override
    public String toString() {
        // 签名不输出到日志
        return "BRTCParams:{app: " + appId + ", room:" + roomId + ", user:" + user.getIntId() + ", sign:" + (sign == null ? null : "***") + "}";
    }
}
