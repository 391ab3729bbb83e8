// Stand-in for AppUpdate (com.github.azhon:AppUpdate 3.0.x), which no registry here serves: only what DownloadManager reports.
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start();

    /** max: total bytes (-1 if unknown); progress: bytes downloaded so far. */
    void downloading(int max, int progress);

    void done(File apk);

    void error(Exception e);
}
