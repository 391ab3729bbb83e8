// Stand-in for Huawei HRTC SDK (com.huawei.rtc), which no registry here serves: only the members this app calls.
// A type the engine's event handler (IHRTCEngineEventHandler) names in a callback; nothing reads its members.
package com.huawei.rtc.models;

public class HRTCOnStats {
}
