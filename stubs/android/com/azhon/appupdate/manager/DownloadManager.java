// Stand-in for AppUpdate (com.github.azhon:AppUpdate 3.0.x), which no registry here serves: only the members this app calls.
// download() fetches apkUrl with HttpURLConnection on a background thread into <downloadPath>/<apkName> and reports
// progress to the configuration's OnDownloadListener on the main thread; it shows no dialog, notification or install page.
// release() drops the singleton and everything it holds (context, configuration, listeners).
package com.azhon.appupdate.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static DownloadManager manager;
    private Context context;
    private UpdateConfiguration configuration;
    private String apkUrl;
    private String apkName;
    private String downloadPath;
    private String apkVersionName;
    private String apkDescription;
    private int apkVersionCode = Integer.MIN_VALUE;
    private int smallIcon = -1;
    private boolean showNewerToast;
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (manager == null) manager = new DownloadManager(context);
        return manager;
    }

    /** The current instance, or null if none was made or it was released. */
    public static synchronized DownloadManager getInstance() {
        return manager;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    /** Deprecated in the real library (defaults to getExternalCacheDir()), still honoured. */
    @Deprecated
    public DownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    /** Starts at once, as if the update button were pressed; a second call while downloading is ignored. */
    public void download() {
        if (downloading || context == null) return;
        downloading = true;
        OnButtonClickListener button = configuration == null ? null : configuration.getButtonClickListener();
        if (button != null) button.onButtonClick(OnButtonClickListener.UPDATE);
        final String url = apkUrl;
        final File dir = new File(downloadPath != null ? downloadPath : cacheDir(context));
        final File apk = new File(dir, String.valueOf(apkName));
        new Thread(() -> {
            try {
                report(l -> l.start());
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setConnectTimeout(30_000);
                    connection.setReadTimeout(30_000);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
                    final int max = connection.getContentLength();
                    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        int total = 0;
                        long lastPercent = -1;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            total += read;
                            long percent = max > 0 ? total * 100L / max : total;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final int progress = total;
                                report(l -> l.downloading(max, progress));
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                report(l -> l.done(apk));
            } catch (Exception e) {
                apk.delete();
                report(l -> l.error(e));
            } finally {
                downloading = false;
            }
        }, "AppUpdate-download").start();
    }

    /** Drops the singleton and its references to the context, configuration and listeners. */
    public void release() {
        synchronized (DownloadManager.class) {
            if (manager == this) manager = null;
        }
        context = null;
        configuration = null;
    }

    private static String cacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    private interface Report {
        void to(OnDownloadListener listener);
    }

    /** Posts to the listener set at the time of delivery, so nothing reaches it after release(). */
    private void report(Report report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            UpdateConfiguration config = configuration;
            OnDownloadListener listener = config == null ? null : config.getOnDownloadListener();
            if (listener != null) report.to(listener);
        });
    }
}
