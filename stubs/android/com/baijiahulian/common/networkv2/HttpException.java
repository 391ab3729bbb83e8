// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
// The error handed to DownloadListener.onError.
package com.baijiahulian.common.networkv2;

public class HttpException extends Exception {
}
