/*
 * Builds a GET URL that reports an RTC error event and sends it on a background thread. The URL
 * carries the app, room, user, signature, RTC type, error code, OS, network, carrier and device,
 * plus a JSON ext holding the message. setBaseUrl must be called before reportEvent, because every
 * URL starts with the static baseUrl. sendReport is public and also accepts any prebuilt URL.
 */
package app.jaltavia.sdk;

import android.os.Build;

import com.baijiayun.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import network.NetworkUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BrtcReporter {
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        BrtcReporter.baseUrl = baseUrl;
    }

    /**
     * 上报事件
     */
    public static void reportEvent(String appId, String roomId, String userId, String userSig, int rtcType, int errcode, String errMsg) {
        // ext wraps the error message as JSON, with a null errMsg stored as an empty string.
        JSONObject ext = new JSONObject();
        try {
            ext.put("err_msg", errMsg == null ? "" : errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // roomId, userId and ext are URL-encoded; appId, userSig and the device and network values
        // are inserted as they are.
        String url = baseUrl + "?appid=" + appId + "&rid=" + encode(roomId) + "&uid=" + encode(userId) + "&rtc_type=" + rtcType + "&sig=" + userSig
                + "&sdk_ver=1.0.4&os=Android&os_ver=" + Build.VERSION.RELEASE + "&err_code=" + errcode + "&network_type=" + NetworkUtils.getNetworkType()
                + "&carrier_name=" + NetworkUtils.getCarrierName() + "&device=" + Build.MANUFACTURER + Build.MODEL + "&ext=" + encode(ext.toString());
        sendReport(url);
        // The signature is masked so it does not end up in the log.
        LogUtil.d("BRTCReport", "url: " + url.replace("&sig=" + userSig + "&", "&sig=***&"));
    }

    /**
     * String.valueOf turns null into the text null instead of throwing; if UTF-8 were unsupported,
     * the raw text is returned.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Each call starts its own thread and OkHttpClient, so the caller never blocks; I/O errors are
     * only printed.
     */
    public static void sendReport(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(url).get().build();
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    response.t();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
