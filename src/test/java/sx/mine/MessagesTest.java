/*
 * Drives the message screens against the backend from HomeSteps.backend(). A member's two messages
 * are listed, the toolbar action marks them all read, and a row opens its detail and then the
 * course it links to. Push registration and notification clicks are checked through
 * XiaoMiPushReceiver. Each test reads the member's store on the backend to see what the app sent,
 * and tearDown calls HomeSteps.closeAll() after each test.
 */
package sx.mine;

import static org.junit.Assert.*;
import static sx.home.HomeSteps.*;
import static sx.mine.MineSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.util.AppCache;
import sx.home.HomeSteps;
import sx.home.ui.course.CourseDetailActivity;
import sx.main.ui.MainActivity;
import sx.main.ui.SplashActivity;
import sx.mine.ui.MessageDetailActivity;
import sx.mine.ui.MessagesActivity;
import sx.common.push.XiaoMiPushReceiver;

/** Messages, a message's detail, push registration and notification clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MessagesTest {
    /**
     * Made fresh for each test. member(), loggedIn() and record() act on it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void messagesAreListedAndAllMarkedRead() throws Exception {
        Backend.Member member = member(backend);
        // Collects the app's POSTs to the mark-read path, so the request body can be inspected
        // after the tap.
        List<Backend.Call> marks = record(backend, "POST", "message/update/pushMessageReadState");
        MessagesActivity page = open(MessagesActivity.class, route("/mine/messages", p -> { }));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits for both rows instead of asserting at
        // once.
        waitUntil("the messages", () -> items(list).size() == 2);
        TextView first = row(list, 0).findViewById(R.id.tv_title);
        assertEquals("欢迎加入", text(first));
        // An unread title is black. After marking read, it turns gray further down.
        assertEquals(color(R.color.black), first.getCurrentTextColor());

        tap(page.findViewById(R.id.tv_toolbar_right_txt));

        // readStates lists each stored message's readState in stored order, so [2, 2] means the
        // toolbar action marked both. Both numbers go out together as one JSON array in messageNo.
        waitUntil("all read", () -> readStates(member).equals(Arrays.asList(2, 2)));
        assertEquals("[\"MSG0001\",\"MSG0002\"]", marks.get(0).body.get("messageNo").toString());
        waitUntil("grey titles", () -> title(list, 0) == color(R.color.gray) && title(list, 1) == color(R.color.gray));
    }

    @Test
    public void aMessageOpensItsDetailWhichMarksItReadAndFollowsItsLink() throws Exception {
        Backend.Member member = member(backend);
        MessagesActivity messages = open(MessagesActivity.class, route("/mine/messages", p -> { }));
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        waitUntil("the messages", () -> items(list).size() == 2);
        // Clears earlier started intents, so nextStarted finds the detail screen rather than
        // something queued before the tap.
        forgetStarted();
        tap(row(list, 1).findViewById(R.id.container));

        MessageDetailActivity page = open(MessageDetailActivity.class, nextStarted(MessageDetailActivity.class));
        assertEquals("直播提醒", text(page.findViewById(R.id.tv_title)));
        assertEquals("中级会计财务管理直播冲刺班正在直播，点击查看课程详情。", text(page.findViewById(R.id.tv_content)));
        // Opening the detail is enough to mark that message read: the second state becomes 2 while
        // the first stays 1.
        waitUntil("read on the backend", () -> readStates(member).equals(Arrays.asList(1, 2)));
        // The list behind the detail recolours its row as well.
        assertEquals(color(R.color.gray), title(list, 1));

        tap(page.findViewById(R.id.jump_container));
        // The detail's link opens the course it names, passed as the course_no extra.
        assertEquals("KC1003", nextStarted(CourseDetailActivity.class).getStringExtra("course_no"));
    }

    @Test
    public void theRegisteredPushIdReachesTheBackendAtLoginAndANotificationOpensMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        XiaoMiPushReceiver receiver = new XiaoMiPushReceiver();
        // Queued so the cached push id is reset after the test, since AppCache outlives it.
        undoLater(() -> AppCache.INSTANCE.setPushId(null));
        // registered() builds a successful register command carrying the id. The receiver caches
        // that id.
        receiver.onReceiveRegisterResult(app, registered("REG-1"));
        assertEquals("REG-1", AppCache.INSTANCE.getPushId());

        Backend.Member member = loggedIn(backend);
        // Logging in is what sends the cached id. The backend keeps it under regId in the member's
        // store.
        waitUntil("the id sent", () -> member.store.has("regId"));
        assertEquals("REG-1", member.store.getAsJsonObject("regId").get("regId").getAsString());

        forgetStarted();
        receiver.onNotificationMessageClicked(app, new MiPushMessage());
        // While the app's process is listed as running, a notification click opens the messages
        // list directly.
        nextStarted(MessagesActivity.class);
        // With the process list emptied, the next click starts SplashActivity instead.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        receiver.onNotificationMessageClicked(app, new MiPushMessage());
        Intent launch = nextStarted(SplashActivity.class);
        // With the first flag false, the splash goes on to MainActivity, which then opens the
        // messages list. So a click on a cold start still ends on messages.
        AppCache.INSTANCE.setFirst(false);
        undoLater(() -> AppCache.INSTANCE.setFirst(true));
        open(SplashActivity.class, launch);
        open(MainActivity.class, nextStarted(MainActivity.class));
        nextStarted(MessagesActivity.class);
    }

    // ---- steps ----

    private static int color(int id) {
        // Resolves the resource to the int that getCurrentTextColor reports, so the two can be
        // compared directly.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Gives 0 for a row that is not bound, so a waiting caller keeps polling instead of failing on
     * null.
     */
    private static int title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? 0 : ((TextView) holder.itemView.findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    private static List<Integer> readStates(Backend.Member member) {
        List<Integer> out = new ArrayList<>();
        // Reads in stored order. For example, [1, 2] means the first message is unread and the
        // second is read.
        for (JsonElement m : member.store.getAsJsonArray("messages")) out.add(m.getAsJsonObject().get("readState").getAsInt());
        return out;
    }

    /** What MiPush hands the receiver after a successful registration. */
    private static MiPushCommandMessage registered(String regId) throws ReflectiveOperationException {
        MiPushCommandMessage message = new MiPushCommandMessage();
        // Three declared fields are filled by reflection: command "register", a one-element
        // argument list holding the id, and result code 0 for success.
        Object[][] fields = {{"command", "register"}, {"commandArguments", Collections.singletonList(regId)}, {"resultCode", 0L}};
        for (Object[] f : fields) {
            Field field = MiPushCommandMessage.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(message, f[1]);
        }
        return message;
    }
}
