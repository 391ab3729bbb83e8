// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
// A playback download that moves between its states and tells its listener, but fetches nothing
// here (the SDK's engine is not available): a started task finishes on the main thread's next turn.
package com.baijiayun.download;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.download.constant.TaskStatus;

public class DownloadTask {
    private final DownloadModel videoDownloadInfo;
    private final DownloadModel signalDownloadInfo = new DownloadModel();
    private TaskStatus taskStatus = TaskStatus.New;
    private DownloadListener downloadListener;

    DownloadTask(DownloadModel videoDownloadInfo) {
        this.videoDownloadInfo = videoDownloadInfo;
    }

    public DownloadModel getVideoDownloadInfo() {
        return videoDownloadInfo;
    }

    public DownloadModel getSignalDownloadInfo() {
        return signalDownloadInfo;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public float getProgress() {
        return taskStatus == TaskStatus.Finish ? 100f : 0f;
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
        new Handler(Looper.getMainLooper()).post(() -> {
            if (taskStatus != TaskStatus.Downloading) return;
            taskStatus = TaskStatus.Finish;
            if (downloadListener != null) downloadListener.onFinish(this);
        });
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
