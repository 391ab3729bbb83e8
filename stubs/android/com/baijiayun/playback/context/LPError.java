// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.playback.context;

/** The playback SDK's error, under its own name; code and message as the live SDK's error holds them. */
public class LPError extends com.baijiayun.livecore.context.LPError {
    public LPError(long code, String message) {
        super(code, message);
    }
}
