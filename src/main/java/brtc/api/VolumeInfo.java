/*
 * Pairs a user id with a volume for onUserVoiceVolume.
 */
package brtc.api;

public class VolumeInfo {
    public String userId;
    public int volume;

    public VolumeInfo(String userId, int volume) {
        this.userId = userId;
        this.volume = volume;
    }
}
