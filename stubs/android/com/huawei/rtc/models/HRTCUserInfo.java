// Stand-in for Huawei HRTC SDK (com.huawei.rtc), which no registry here serves: only the members this app calls.
// The role type the engine's event handler (IHRTCEngineEventHandler) names in a callback; nothing reads its constants.
package com.huawei.rtc.models;

public class HRTCUserInfo {
    public enum HRTCRoleType {
    }
}
