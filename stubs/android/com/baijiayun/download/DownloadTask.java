// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
// A playback download that moves between its states and tells its listener, but fetches nothing
// here (the SDK's engine is not available), so its progress stays at 0.
package com.baijiayun.download;

import com.baijiayun.download.constant.TaskStatus;

public class DownloadTask {
    private final DownloadModel videoDownloadInfo;
    private TaskStatus taskStatus = TaskStatus.New;
    private DownloadListener downloadListener;

    DownloadTask(DownloadModel videoDownloadInfo) {
        this.videoDownloadInfo = videoDownloadInfo;
    }

    public DownloadModel getVideoDownloadInfo() {
        return videoDownloadInfo;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public float getProgress() {
        return 0f;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void start() {
        taskStatus = TaskStatus.Downloading;
        if (downloadListener != null) downloadListener.onStarted(this);
    }

    public void pause() {
        taskStatus = TaskStatus.Pause;
        if (downloadListener != null) downloadListener.onPaused(this);
    }

    void delete() {
        taskStatus = TaskStatus.Cancel;
        if (downloadListener != null) downloadListener.onDeleted(this);
    }
}
