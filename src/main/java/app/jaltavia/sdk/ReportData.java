/*
 * Mutable public-field holder grouping app, room, user, signature and RTC type values.
 */
package app.jaltavia.sdk;

public class ReportData {
    public String appId;
    public String roomId;
    public String userId;
    public String sign;
    public int rtcType;
}
