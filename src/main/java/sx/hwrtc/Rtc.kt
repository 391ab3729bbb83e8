package sx.hwrtc

import app.rtc.RtcEngineHolder

/** The one RTC engine of the app, made on first use. */
val rtc: RtcEngineHolder by lazy { RtcEngineHolder() }
