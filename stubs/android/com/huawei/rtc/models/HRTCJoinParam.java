// Stand-in for Huawei HRTC SDK (com.huawei.rtc), which no registry here serves: only the members this app calls.
// What joining a room takes, as plain fields.
package com.huawei.rtc.models;

/**
 * The engine stub reads only the room, user and authorization fields; the role, the subscription
 * flags, the time and the other fields have no effect here.
 */
public class HRTCJoinParam {
    public enum HRTCRoleType { HRTC_ROLE_TYPE_JOINER, HRTC_ROLE_TYPE_PUBLISER, HRTC_ROLE_TYPE_PLAYER }

    private String userId, userName, roomId, optionalInfo, authorization;
    private HRTCRoleType role;
    private int sfuType;
    private boolean autoSubscribeAudio, autoSubscribeVideo;
    private long ctime;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getOptionalInfo() { return optionalInfo; }
    public void setOptionalInfo(String optionalInfo) { this.optionalInfo = optionalInfo; }
    public String getAuthorization() { return authorization; }
    public void setAuthorization(String authorization) { this.authorization = authorization; }
    public HRTCRoleType getRole() { return role; }
    public void setRole(HRTCRoleType role) { this.role = role; }
    public int getSfuType() { return sfuType; }
    public void setSfuType(int sfuType) { this.sfuType = sfuType; }
    public boolean isAutoSubscribeAudio() { return autoSubscribeAudio; }
    public void setAutoSubscribeAudio(boolean autoSubscribeAudio) { this.autoSubscribeAudio = autoSubscribeAudio; }
    public boolean isAutoSubscribeVideo() { return autoSubscribeVideo; }
    public void setAutoSubscribeVideo(boolean autoSubscribeVideo) { this.autoSubscribeVideo = autoSubscribeVideo; }
    public long getCtime() { return ctime; }
    public void setCtime(long ctime) { this.ctime = ctime; }
}
