/*
 * Covers the settings list, the clear-cache row, account and security, the push switches, and the
 * about screen with its update download, against the backend from HomeSteps.backend(). Rows are
 * found by title through MineSteps.position rather than by index. Backend state is read from the
 * member's store or changed through backend.seed. Shared state that a test changes, such as
 * AppCache flags or the seeded app version, is put back through undoLater.
 */
package sx.mine;

import static org.junit.Assert.*;
import static sx.home.HomeSteps.*;
import static sx.mine.MineSteps.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.Agreement;
import sx.common.util.AppCache;
import sx.home.HomeSteps;
import sx.login.ui.AgreementActivity;
import sx.login.ui.ResetPasswordActivity;
import sx.login.ui.UnregisterActivity;
import sx.mine.ui.AboutActivity;
import sx.mine.ui.AccountSafeActivity;
import sx.mine.ui.FeedbackActivity;
import sx.mine.ui.PushSettingActivity;
import sx.mine.ui.SettingActivity;

/** Settings, clearing the cache, account and security, push settings, about with the update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsTest {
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
    public void rowsOpenTheirScreensAndTheWifiSwitchIsKept() throws Exception {
        member(backend);
        // The flag is reset after the test because AppCache outlives it.
        undoLater(() -> AppCache.INSTANCE.setNoticeForNotWifi(false));
        RecyclerView list = open(SettingActivity.class, route("/mine/setting", p -> { })).findViewById(R.id.recycler_view);
        CompoundButton wifi = row(list, position(list, "仅在WIFI环境下下载")).findViewById(R.id.btn_switch);
        // Each tap flips the cached flag, first on and then off again.
        tap(wifi);
        assertTrue(AppCache.INSTANCE.isNoticeForNotWifi());
        tap(wifi);
        assertFalse(AppCache.INSTANCE.isNoticeForNotWifi());

        // Titles and screens are paired by index. Both agreement rows open the same activity and
        // differ only in the agreement extra.
        String[] titles = {"账号与安全", "用户协议", "隐私政策", "消息推送设置", "意见反馈", "关于我们"};
        Class<?>[] screens = {AccountSafeActivity.class, AgreementActivity.class, AgreementActivity.class,
                PushSettingActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < titles.length; i++) {
            // Cleared on each pass, so nextStarted sees only the screen this row started.
            forgetStarted();
            tap(row(list, position(list, titles[i])));
            Intent started = nextStarted(screens[i].asSubclass(Activity.class));
            // Index 1 must carry Agreement.SERVICE and index 2 Agreement.PRIVACY.
            if (i == 1 || i == 2) assertEquals(i == 1 ? Agreement.SERVICE : Agreement.PRIVACY, started.getSerializableExtra("agreement"));
        }
    }

    /** The row shows what the net cache, the update folder and the log take; only a confirmed clear deletes them. */
    @Test
    public void clearCacheShowsTheSizeAndDeletesTheCachesOnceConfirmed() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The three files add up to 1024 + 2048 + 512 = 3584 bytes, which is 3584 / 1024 = 3.5,
        // shown as "3.5KB".
        File net = fill(new File(cache, "net/0a1b.0"), 1024);
        File apk = fill(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "update/app_v1.0.1.apk"), 2048);
        File log = fill(new File(cache, "log.txt"), 512);
        RecyclerView list = open(SettingActivity.class, route("/mine/setting", p -> { })).findViewById(R.id.recycler_view);
        int at = position(list, "清除缓存");
        assertEquals("3.5KB", text(row(list, at).findViewById(R.id.tv_description)));

        tap(row(list, at));
        // Cancelling must keep every file. settle() lets queued work run before the files are
        // checked.
        tap(dialog("是否确认清除系统缓存").findViewById(R.id.tv_cancel));
        settle();
        assertTrue(net.exists() && apk.exists() && log.exists());

        tap(row(list, at));
        tap(dialog("是否确认清除系统缓存").findViewById(R.id.tv_confirm));
        // After a confirmed clear, the size reads "0Byte" and all three files are gone, including
        // the apk in the external cache.
        waitUntil("nothing left to clear", () -> "0Byte".equals(text(list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.tv_description))));
        assertFalse(net.exists());
        assertFalse(apk.exists());
        assertFalse(log.exists());
    }

    @Test
    public void accountAndSecurityOpensResetPasswordAndUnregister() throws Exception {
        member(backend);
        RecyclerView list = open(AccountSafeActivity.class, route("/mine/account_safe", p -> { })).findViewById(R.id.recycler_view);
        tap(row(list, position(list, "重置密码")));
        nextStarted(ResetPasswordActivity.class);
        tap(row(list, position(list, "注销账号")));
        nextStarted(UnregisterActivity.class);
    }

    @Test
    public void pushSwitchesShowAndChangeTheBackendSettings() throws Exception {
        Backend.Member member = member(backend);
        RecyclerView list = pushSettings();
        // Of the four items, rows 0 and 2 hold the switches, and both start on.
        assertEquals(Arrays.asList(true, true), switches(list));

        // Turning lesson reminders off saves isReceiveLessonRemind as "0", while the push-message
        // flag stays "1".
        tap(row(list, position(list, "上课提醒")).findViewById(R.id.btn_switch));

        waitUntil("saved", () -> "0".equals(pushState(member, "isReceiveLessonRemind")));
        assertEquals("1", pushState(member, "isReceivePushMessage"));
        // A newly opened screen reads the saved state back from the backend.
        assertEquals(Arrays.asList(true, false), switches(pushSettings()));
    }

    @Test
    public void aboutShowsTheVersionAndDownloadsANewerOneFromTheBackend() throws Exception {
        AboutActivity latest = open(AboutActivity.class, route("/mine/about", p -> { }));
        // With the seeded version, the about screen reports that no newer one exists.
        waitUntil("no newer version", () -> "已是最新版本".equals(text(latest.findViewById(R.id.tv_new))));
        byte[] apk = "apk 1.1.0".getBytes(StandardCharsets.UTF_8);
        // The apk is put on the backend's OSS path first, so the download has something to fetch.
        http("PUT", backend.baseUrl() + "oss/update/app-1.1.0.apk", null, apk);
        JsonObject newer = new JsonObject();
        newer.addProperty("upgradeFilePath", "oss/update/app-1.1.0.apk");
        newer.addProperty("content", "修复已知问题");
        newer.addProperty("isForce", 0);
        newer.addProperty("newestVersionNo", "1.1.0");
        JsonElement former = backend.seed.get("appVersion");
        backend.seed.add("appVersion", newer);
        // The seeded appVersion is swapped for a newer one and put back after the test.
        undoLater(() -> backend.seed.add("appVersion", former));
        List<Backend.Call> asked = record(backend, "GET", "index/getAppVersion");
        AboutActivity page = open(AboutActivity.class, route("/mine/about", p -> { }));
        assertEquals("V1.0.0", text(page.findViewById(R.id.tv_version)));
        waitUntil("a newer version", () -> "New".equals(text(page.findViewById(R.id.tv_new))));
        // The version request carries clientType "1".
        assertEquals("1", asked.get(0).s("clientType"));

        tap(page.findViewById(R.id.check_container));

        // The download lands as update/app_v<version>.apk in the external cache, the same folder
        // that clear-cache counts.
        File file = new File(page.getExternalCacheDir(), "update/app_v1.1.0.apk");
        waitUntil("the download", () -> file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    // ---- steps ----

    private static File fill(File file, int bytes) throws IOException {
        // Parent folders are created first because the paths are nested.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static RecyclerView pushSettings() throws InterruptedException {
        RecyclerView list = open(PushSettingActivity.class, route("/mine/push_set", p -> { })).findViewById(R.id.recycler_view);
        // The switches can be read only once all four items have loaded.
        waitUntil("the switches", () -> items(list).size() == 4);
        return list;
    }

    private static List<Boolean> switches(RecyclerView list) throws InterruptedException {
        return Arrays.asList(((CompoundButton) row(list, 0).findViewById(R.id.btn_switch)).isChecked(),
                ((CompoundButton) row(list, 2).findViewById(R.id.btn_switch)).isChecked());
    }

    private static String pushState(Backend.Member member, String field) {
        JsonObject state = member.store.getAsJsonObject("pushState");
        // Gives null while the member has no pushState saved yet.
        return state == null ? null : state.get(field).getAsString();
    }
}
