// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
// The playback definitions a download may prefer.
package com.baijiayun.constant;

public enum VideoDefinition {
    SD, HD, SHD, _720P, _1080P
}
