// Stand-in for Huawei HRTC SDK (com.huawei.rtc), which no registry here serves: only the members this app calls.
// The engine's settings as plain fields.
package com.huawei.rtc.models;

import android.content.Context;

/**
 * The engine stub never reads any of these fields, so none of them changes its behaviour.
 */
public class HRTCEngineConfig {
    public enum HRTCLogLevel { HRTC_LOG_LEVEL_ERROR, HRTC_LOG_LEVEL_WARNING, HRTC_LOG_LEVEL_INFO, HRTC_LOG_LEVEL_DEBUG }

    private Context context;
    private String appId, domain, countryCode, logPath;
    private boolean logEnable;
    private HRTCLogLevel logLevel;
    private int logSize;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public boolean isLogEnable() { return logEnable; }
    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }
    public HRTCLogLevel getLogLevel() { return logLevel; }
    public void setLogLevel(HRTCLogLevel logLevel) { this.logLevel = logLevel; }
    public String getLogPath() { return logPath; }
    public void setLogPath(String logPath) { this.logPath = logPath; }
    public int getLogSize() { return logSize; }
    public void setLogSize(int logSize) { this.logSize = logSize; }
}
