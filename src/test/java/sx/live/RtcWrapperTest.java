/*
 * Joins the RTC wrapper to room 880101 and plays engine events into its handler by hand. It checks
 * that the listener hears them in order, as join, user online, video size, screen share on and
 * off, and user offline. A join with an empty room id is refused. Once the listener is cleared,
 * later events are no longer passed on. The listener is also cleared after the test, so it does
 * not leak into others.
 */
package sx.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.waitUntil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rtc.RtcEngineHolder;
import app.rtc.RtcEngineKtKt;
import app.rtc.RtcEventListener;
import sx.hwrtc.RtcKt;

/** The RTC wrapper joins as a player and passes the engine's joins and remote streams to the listener. */
@RunWith(RobolectricTestRunner.class)
public class RtcWrapperTest {
    /**
     * Each event is recorded as a short string, so the whole order can be compared with a single
     * assertEquals.
     */
    private final List<String> heard = new ArrayList<>();
    private final RtcEventListener listener = new RtcEventListener() {
        public void onJoinRoomSuccess(boolean flag) { heard.add("joined " + flag); }
        public void onUserOnline(String uid) { heard.add("online " + uid); }
        public void onUserOffline(String userId, int status) { heard.add("offline " + userId); }
        public void onUserSize(int width, int height) { heard.add("user " + width + "x" + height); }
        public void onScreenShareOnline(String uid) { heard.add("share " + uid); }
        public void onScreenShareOffline(String uid) { heard.add("unshare " + uid); }
        public void onScreenSize(int width, int height) { heard.add("screen " + width + "x" + height); }
    };

    @After
    public void tearDown() {
        RtcEngineKtKt.clearListener();
    }

    @Test
    public void joinsAsPlayerAndReportsTheTeachersStreams() throws Exception {
        RtcEngineHolder rtc = RtcKt.getRtc();
        RtcEngineKtKt.setListener(listener);
        // An empty room id returns false; the join with a real id below returns true.
        assertFalse(RtcEngineKtKt.joinRoom(rtc, "", "u1", "Ann", 1L, "sig"));
        assertTrue(RtcEngineKtKt.joinRoom(rtc, "880101", "u1", "Ann", 1L, "sig"));
        waitUntil("joined", () -> heard.contains("joined true"));
        // These calls stand in for the engine: the first decoded remote frame becomes a "user"
        // size event, and an auxiliary stream turning on or off becomes share or unshare.
        rtc.getHandler().onRemoteUserOnline("880101", "teacher", "T");
        rtc.getHandler().onFirstRemoteVideoDecoded("teacher", "s", 640, 360);
        rtc.getHandler().onUserAuxiliaryStreamAvailable("teacher", "s2", true);
        rtc.getHandler().onUserAuxiliaryStreamAvailable("teacher", "s2", false);
        rtc.getHandler().onRemoteUserOffline("880101", "teacher", 0);
        assertEquals(List.of("joined true", "online teacher", "user 640x360", "share teacher", "unshare teacher", "offline teacher"), heard);
        // A view can be made for the teacher's remote stream once the teacher has been online.
        assertNotNull(RtcEngineKtKt.startRemoteStreamView2(rtc, RuntimeEnvironment.getApplication(), "teacher"));
        RtcEngineKtKt.clearListener();
        rtc.getHandler().onRemoteUserOnline("880101", "other", "O");
        // Still six events: the "other" user came online after the listener was cleared, so it was
        // not passed on.
        assertEquals(6, heard.size());
        RtcEngineKtKt.leaveRoom2(rtc);
    }
}
