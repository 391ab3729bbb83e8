// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
// What a task downloads; extraInfo is the caller's own tag for it.
package com.baijiayun.download;

public class DownloadModel {
    public long roomId;
    public long sessionId;
    public String extraInfo;
}
