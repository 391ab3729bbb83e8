// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.download.constant;

public enum TaskStatus {
    New, Downloading, Pause, Error, Finish, Cancel
}
