// Stand-in for the BaiJiaYun download SDK (com.baijiayun.download, vendor SDK no registry here serves): only the members this app calls.
// Keeps the playback download tasks of this run, found by room and session.
package com.baijiayun.download;

import android.content.Context;
import com.baijiayun.constant.VideoDefinition;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static DownloadManager instance;
    private final List<DownloadTask> tasks = new ArrayList<>();
    private String targetFolder;
    private List<VideoDefinition> preferredDefinitionList;

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public List<VideoDefinition> getPreferredDefinitionList() {
        return preferredDefinitionList;
    }

    public void setPreferredDefinitionList(List<VideoDefinition> preferredDefinitionList) {
        this.preferredDefinitionList = preferredDefinitionList;
    }

    /** Nothing is stored between runs here, so there is nothing to load. */
    public void loadDownloadInfo() {
    }

    public List<DownloadTask> getAllTasks() {
        return tasks;
    }

    public Observable<DownloadTask> newPlaybackDownloadTask(String fileName, long roomId, long sessionId,
                                                            String token, String extraInfo) {
        DownloadModel model = new DownloadModel();
        model.roomId = roomId;
        model.sessionId = sessionId;
        model.extraInfo = extraInfo;
        DownloadTask task = new DownloadTask(model);
        tasks.add(task);
        return Observable.just(task);
    }

    public DownloadTask getTaskByRoom(long roomId, long sessionId) {
        for (DownloadTask task : tasks) {
            DownloadModel model = task.getVideoDownloadInfo();
            if (model.roomId == roomId && model.sessionId == sessionId) return task;
        }
        return null;
    }

    public void deleteTask(DownloadTask task) {
        tasks.remove(task);
        task.delete();
    }
}
