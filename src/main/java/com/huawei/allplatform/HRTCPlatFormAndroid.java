/*
 * Static bridge between Android services and the native engine. setContext must come first,
 * because initAudioRoute and initGrsPath read the shared Context. In-call audio mode is
 * reference-counted across enable and disable calls. Renderer surfaces are mapped to indexes
 * tracked in a flag table. Screen sharing is gated by API level and by an external-capture flag.
 * Route, network and error events reach native code through the jni methods at the end.
 */
package com.huawei.allplatform;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.huawei.allplatform.audiorouter.AudioRouterChangeReceiver;
import com.huawei.allplatform.audiorouter.HWAudioManager;
import com.huawei.allplatform.grs.GRSUtil;
import com.huawei.allplatform.grs.GrsPathConfig;
import com.huawei.allplatform.network.NetworkChangeManager;
import com.huawei.allplatform.network.NetworkChangeReceiver;
import com.huawei.allplatform.network.NetworkUtils;
import com.huawei.allplatform.screencapture.HRTCScreenShareManager;
import com.huawei.media.video.ViERenderer;

import java.nio.ByteBuffer;

public class HRTCPlatFormAndroid {

    /**
     * Set only by setContext; initGrsPath skips GRS init when it is null, but initAudioRoute
     * passes it on unchecked.
     */
    private static Context mContext;
    private static String TAG = "RTC_SDK_" + HRTCPlatFormAndroid.class.getSimpleName();
    private static final int SURFACE_SIZE = 19;
    /**
     * Marks renderer indexes handed out by surfaceToIndex, so setSurfaceNullFromIndex clears only
     * those. Only indexes 1 to 18 are tracked; slot 0 is never set.
     */
    private static boolean surfaceViewIndex[] = new boolean[SURFACE_SIZE];
    private static AudioRouterChangeReceiver audioRouterChangeReceiver;
    /**
     * Applied by setCurCameraIndexFront; setDefaultCameraIndex must run before it for a change to
     * take effect.
     */
    private static int defaultCameraIndex = 1;//0 is back while 1 is the front;

    /**
     * Counts enableAudioRouteInCall(true) calls not yet matched by a false call; it never goes
     * below zero.
     */
    private static int joinedRoomCount = 0;

    private static NetworkChangeManager networkManager ;

    /**
     * Only the first enable turns in-call mode on, and only the disable that brings the count to
     * zero turns it off. Example: true, true, false leaves the count at 1, still in call; another
     * false gives 0 and setInCall(false). A false call at 0 stays clamped at 0 and calls
     * setInCall(false) again.
     */
    public static void enableAudioRouteInCall( boolean enable ){

        int curScenario = HWAudioManager.getInstance().getCurrentScenario();
        Log.i( "HRTCEngine", "enableAudioRouteInCall  curScenario=" + curScenario );
        if( enable ) {
            if( joinedRoomCount ==0 ){
                HWAudioManager.getInstance().setInCall( curScenario , true );
            }
            joinedRoomCount++;
        }else{
            joinedRoomCount--;
            if(joinedRoomCount<0){
                joinedRoomCount = 0;
            }
            if(joinedRoomCount ==0) {
                HWAudioManager.getInstance().setInCall( curScenario, false);
            }
        }

    }

    public static void initAudioRoute(){

        HWAudioManager.getInstance().init( mContext , 0 );

        // Route changes reported by HWAudioManager go through onAudioRouteChange to
        // jniOnRouteChanged. Calling initAudioRoute twice overwrites this field, so
        // removeAudioRoute can detach only the newest listener.
        audioRouterChangeReceiver = new AudioRouterChangeReceiver(){
            @Override
            public void onAudioRouterChanged( int audioRouter ) {
                HRTCPlatFormAndroid.onAudioRouteChange(audioRouter);
            }
        };
        HWAudioManager.getInstance().addRouterChangeListener( audioRouterChangeReceiver );
    }



    public static void removeAudioRoute(){
        HWAudioManager.getInstance().removeRouterChangeListener(audioRouterChangeReceiver);
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return HRTCPlatFormAndroid.mContext;
    }

    public static void setDefaultCameraIndex(int defaultCameraIndex) {
        HRTCPlatFormAndroid.defaultCameraIndex = defaultCameraIndex;
    }

    protected static SurfaceView createRenderer(Context context) {
        return ViERenderer.createRenderer(context, true);
    }

    //set loudspeaker enable or disable
    public static int setSpeakerModel(int index) {
        // Only the ordinal of HRTC_SPEAKER_MODE_SPEAKER (1) enables the speaker. Any other int,
        // even out of range, selects the earpiece route.
        boolean enable = index == HRTCEnums.HRTCSpeakerModel.HRTC_SPEAKER_MODE_SPEAKER.ordinal();
        return HWAudioManager.getInstance().changeAudioRouter(enable);
    }

    public static int setDefaultSpeakerModel(int index) {
        // An index outside the enum's range returns 0 and changes nothing.
        if (index >= 0 && index < HRTCEnums.HRTCSpeakerModel.values().length) {
            return HWAudioManager.getInstance().setDefaultSpeakerMode(HRTCEnums.HRTCSpeakerModel.values()[index]);
        }
        return 0;
    }

    public static int isSpeakerphoneEnabled() {
        return HWAudioManager.getInstance().isSpeakerphoneEnabled();
    }

    /**
     * A null view returns 0. Indexes outside 1 to 18 are still returned but never recorded, so a
     * later setSurfaceNullFromIndex ignores them.
     */
    public static int surfaceToIndex(SurfaceView view) {
        if (view == null) {
            Log.e("HRTCEngine","surfaceToIndex view is null, return 0.");
            return 0;
        }
        int index = ViERenderer.getIndexOfSurface(view);
       if (index > 0 && index < surfaceViewIndex.length) {
            surfaceViewIndex[index] = true;
        }
        Log.e("HRTCEngine","surfaceToIndex  index="+index);
        return index;
    }

    public static void setSurfaceNullFromIndex(int index) {
        if (index > 0 && index < surfaceViewIndex.length) {
            // Clearing the flag makes a repeated call with the same index a no-op.
            if (surfaceViewIndex[index]) {
                ViERenderer.setSurfaceNullFromIndex(index);
                surfaceViewIndex[index] = false;
            }
        }
    }

    /**
     * The flag is stored here and also sent to native code. A value of 1 makes startScreenShare
     * and stopScreenShare return 0 without touching the share manager.
     */
    public static void setScreenShareExternalFlag(int capExtennalFlag) {
        screenCapExtennalFlag = capExtennalFlag;
        jniSetScreenShareExternalFlag(screenCapExtennalFlag);
    }

    public static int startScreenShareService(){
        // Below API 23 this returns 90000001, the same code that startScreenShare and
        // stopScreenShare return there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return HRTCScreenShareManager.getInstance().start() ;
        }
        return 90000001;
    }

    public static int stopScreenShareService(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return HRTCScreenShareManager.getInstance().stop() ;
        }
        return 90000001;
    }

    /**
     * Declared after its first use in setScreenShareExternalFlag; for static fields the textual
     * order does not matter here.
     */
    private static int screenCapExtennalFlag = 0;
    public static int startScreenShare() {
        if (screenCapExtennalFlag == 1) {
            Log.e("HRTCEngine", "start screen capture Flag == 1");
            return 0;
        }
        int ret;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ret = HRTCScreenShareManager.startScreenShare();
        } else{
            ret = 90000001;
        }
        return ret;
    }

    public static int stopScreenShare(boolean isExit) {
        if (screenCapExtennalFlag == 1) {
            Log.e("HRTCEngine", "stop screen capture Flag == 1");
            return 0;
        }
        int ret;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ret = HRTCScreenShareManager.stopScreenShare(isExit);
        } else{
            ret = 90000001;
        }
        return ret;

    }

    public static GrsPathConfig initGrsPath(){
        long copyStartTime = System.currentTimeMillis();
        Log.i(TAG,"copy start time = "+copyStartTime);
        boolean state =false;
        // Exceptions from GRS init are only logged; the method still builds a config either way.
        try{
            if(getContext()!=null) {
                state = GRSUtil.getInstance().init(getContext());
            }else{
                Log.w(TAG,"getContext is null");
            }
        }catch (Exception e){
            Log.w(TAG,"Configure the bottom-up file failed");
        }
        if (!state)
            Log.e(TAG, "initGrsPath failed");

        // The paths are read from GRSUtil statics even when init failed or threw, so they may be
        // whatever those fields already held.
        String rootpath = GRSUtil.grsInRootPath;
        String ca = GRSUtil.caInFilePath;

        GrsPathConfig grsPathConfig = new GrsPathConfig(rootpath,ca);
        return grsPathConfig;
    }

    public static void networkChanged(int connectionType) {
        jniNetworkChanged(connectionType);
    }

    public static void pushAuxExternalVideoFrame(int format, byte[] data, int width, int height) {
        jniPushAuxExternalVideoFrame(format, data, width, height);

    }

    public static void pushExternalDataFrame(int type, ByteBuffer buffer, int length, int offset) {
        jniPushExternalDataFrameBuffer(type, buffer, length, offset);
    }

    public static void addOrientationEvent(String streamID) {
        HRTCVideoOrientation.getInstance().addOrientationEvent(streamID);
        HRTCVideoOrientation.getInstance().orientationChanged(true,false);

    }

    public static void setLayoutDirect(int direct) {
        // direct must be an ordinal from 0 to 3. Any other value throws
        // ArrayIndexOutOfBoundsException, since there is no range check as in
        // setDefaultSpeakerModel.
        HRTCEnums.HRTCOrientationMode orientationMode =  HRTCEnums.HRTCOrientationMode.values()[direct];
        HRTCVideoOrientation.getInstance().setLayoutDirect(orientationMode);

    }
    public static int switchCamera() {
        return HRTCVideoOrientation.getInstance().switchCamera();
    }

    public static void setCurCameraIndexFront(String streamID){
        // The camera index is set before the stream registers for orientation events, so the first
        // orientation update uses this camera.
        HRTCVideoOrientation.getInstance().setCurCameraIndex(defaultCameraIndex);
        addOrientationEvent(streamID);
    }

    public static void removeOrientationEvent(String streamID) {
        HRTCVideoOrientation.getInstance().removeOrientationEvent(streamID);
    }

    public static void onError(int code, String msg) {
        jniOnError(code, msg);
    }

    public static String getRouteIPAddress() {
        return NetworkUtils.getRouteIPAddress();
    }

    private static void onAudioRouteChange(int type) {
        jniOnRouteChanged(type);
    }

    public static void startScreenShareNative(){
        jniStartScreenShare();
    }

    public static void stopScreenShareNative(){
        jniStopScreenShare();
    }

    public static void rtcRegisterNetworkChanged(Context context){
        // The observer is kept in a field so that rtcUnregisterNetworkChange removes the same
        // instance. Call it after this method, or it passes null.
        networkManager = new NetworkChangeManager();
        NetworkChangeReceiver.registerObserver(networkManager);
        NetworkChangeReceiver.registerReceiver(context);
    }

    public static void rtcUnregisterNetworkChange(Context context){
        NetworkChangeReceiver.unregisterObserver(networkManager);
        NetworkChangeReceiver.unregisterReceiver(context);
    }

    /**
     * Collects network type, carrier, OS release and brand-model into the XML built by
     * basicTrackInfoToString.
     */
    public static String getBasicTrackInfo(Context context) {
        String accessNet = NetworkUtils.getNetworkType(context).toString();
        String carrier = NetworkUtils.getCarrier(context);
        String platform = "android " + android.os.Build.VERSION.RELEASE;
        String useragent = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
        return basicTrackInfoToString(accessNet, carrier, platform, useragent);
    }

    /**
     * Values go in as given, without escaping. For example, WIFI, a carrier name, "android 12" and
     * "Brand-Model" produce
     * <rtc><basicTrackInfo><accessNet>WIFI</accessNet>...<newUseragent>native-android</newUseragent></basicTrackInfo></rtc>.
     */
    private static String basicTrackInfoToString(String accessNet, String carrier, String platform, String useragent) {
        StringBuilder sb = new StringBuilder();
        sb.append("<rtc>")
                .append("<basicTrackInfo>")
                .append("<accessNet>")
                .append(accessNet)
                .append("</accessNet>")
                .append("<carrier>")
                .append(carrier)
                .append("</carrier>")
                .append("<platform>")
                .append(platform)
                .append("</platform>")
                .append("<useragent>")
                .append(useragent)
                .append("</useragent>")
                .append("<newUseragent>native-android</newUseragent>")
                .append("</basicTrackInfo>")
                .append("</rtc>");
        return sb.toString();
    }

    /**
     * Native entry points. Calling any of them before the library that defines them is loaded
     * throws UnsatisfiedLinkError.
     */
    private static native void jniOnRouteChanged(int type);

    private static native void jniNetworkChanged(int connectionType);

    private static native int jniPushAuxExternalVideoFrame(int format, byte[] data, int width, int height);

    private static native int jniPushExternalDataFrameBuffer(int type, ByteBuffer buffer, int length, int offset);

    private static native void jniOnError(int code, String msg);

    private static native void jniSetScreenShareExternalFlag(int flag);

    private static native void jniStartScreenShare();

    private static native void jniStopScreenShare();

}
