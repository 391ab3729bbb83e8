// Stand-in for GSYVideoPlayer 7.x (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-java, jitpack only), which no registry here serves: only the members this app calls.
// The one shared playback engine, without decoding: preparing reads the media's length from its
// MP4 movie header (moov/mvhd), from the address or the device; while playing, the position runs on SystemClock.uptimeMillis
// at the set speed, and completion comes when it reaches the length. It tells the player view that
// holds it (listener) on the main thread.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GSYVideoManager {
    public static final int FULLSCREEN_ID = R.id.full_id;

    private static GSYVideoManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = this::complete;
    private GSYMediaPlayerListener mListener;
    private GSYMediaPlayerListener mLastListener;
    private long mDuration;
    /** The position at mSince (uptime ms) while playing, else where it stopped. */
    private long mPosition;
    private long mSince;
    private float mSpeed = 1f;
    private boolean mPlaying;
    /** The media being prepared; a release or another prepare replaces it. */
    private Object mMedia;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** Leaves the full-screen player of the context's activity, if it shows one. */
    public static boolean backFromWindowFull(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof Activity) || ((Activity) context).findViewById(FULLSCREEN_ID) == null) return false;
        if (instance().lastListener() != null) instance().lastListener().onBackFullscreen();
        return true;
    }

    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    public GSYMediaPlayerListener listener() {
        return mListener;
    }

    public GSYMediaPlayerListener lastListener() {
        return mLastListener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        mLastListener = lastListener;
    }

    /** Opens the media; its header is read off the main thread, and onPrepared follows on it. */
    public void prepare(String url) {
        releaseMediaPlayer();
        Object media = mMedia = new Object();
        new Thread(() -> {
            long duration = readDuration(url);
            mHandler.post(() -> {
                if (media != mMedia) return;
                mDuration = duration;
                if (mListener != null) mListener.onPrepared();
            });
        }, "media header").start();
    }

    /** The length in ms that the movie header gives; 0 when unknown, and it plays on without an end. */
    private static long readDuration(String url) {
        try (InputStream file = url.matches("(?i)https?://.*") ? new URL(url).openStream() : new FileInputStream(url.replaceFirst("^file://", ""));
             DataInputStream in = new DataInputStream(new BufferedInputStream(file))) {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, StandardCharsets.ISO_8859_1);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (box.equals("moov")) continue; // the movie box holds the header
                if (box.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipNBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                in.skipNBytes(size - header);
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public void start() {
        if (mPlaying) return;
        mSince = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    public void seekTo(long position) {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(position, mDuration) : position);
        mSince = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mSince = SystemClock.uptimeMillis();
        mSpeed = speed;
        scheduleCompletion();
    }

    public long getCurrentPosition() {
        long position = mPlaying ? mPosition + (long) ((SystemClock.uptimeMillis() - mSince) * mSpeed) : mPosition;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public void releaseMediaPlayer() {
        mHandler.removeCallbacksAndMessages(null);
        mMedia = null;
        mPlaying = false;
        mPosition = 0;
        mDuration = 0;
        mSpeed = 1f;
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying && mDuration > 0) mHandler.postAtTime(mCompletion, mSince + (long) Math.ceil((mDuration - mPosition) / mSpeed));
    }

    private void complete() {
        mPosition = mDuration;
        mPlaying = false;
        if (mListener != null) mListener.onAutoCompletion();
    }
}
