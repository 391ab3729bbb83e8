/*
 * Drives the profile and feedback screens against the backend from HomeSteps.backend(). Pictures
 * are chosen through MineSteps.pickImage, which answers the document picker and the crop screen
 * and returns the bytes it wrote. Each test then fetches the uploaded URL over HTTP and compares
 * those bytes with the picked ones. Results are read from the member's user object and store on
 * the backend, and from AppCache for the locally cached name and avatar.
 */
package sx.mine;

import static org.junit.Assert.*;
import static sx.home.HomeSteps.*;
import static sx.mine.MineSteps.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.common.util.AppCache;
import sx.common.view.EREditText;
import sx.home.HomeSteps;
import sx.mine.ui.FeedbackActivity;
import sx.mine.ui.UserInfoActivity;

/** Profile (with OSS upload and photo picking) and its rules, feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileTest {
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
    public void aNewNameAndAvatarAreUploadedAndSavedAndThePageCloses() throws Exception {
        Backend.Member member = member(backend);
        UserInfoActivity page = open(UserInfoActivity.class, route("/mine/user_info", p -> { }));
        EditText name = name(page);
        // The name field starts filled with the member's current name.
        assertEquals(member.user.get("userName").getAsString(), name.getText().toString());
        name.setText("小明同学");
        byte[] picture = pickImage(page, page.findViewById(R.id.photo_picker));

        tap(page.findViewById(R.id.tv_save));

        // The page closing is the signal that saving has finished, so the checks below run only
        // after it.
        waitUntil("the page to close", page::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明同学", member.user.get("userName").getAsString());
        String avatar = member.user.get("iconUrl").getAsString();
        // The saved avatar URL serves the uploaded file, so fetching it must return exactly the
        // picked bytes.
        assertArrayEquals(picture, http("GET", avatar, null, null));
        // The local cache takes the new avatar and name as well, not only the backend.
        assertEquals(avatar, AppCache.INSTANCE.getIconUrl());
        assertEquals("小明同学", AppCache.INSTANCE.getUserName());
    }

    /** Purpose labels are saved as ticked in the dialog, also when unticked again; a name keeps 7 characters. */
    @Test
    public void purposeLabelsSaveAsTickedAndNamesStopAtSevenCharacters() throws Exception {
        Backend.Member member = member(backend);
        UserInfoActivity page = open(UserInfoActivity.class, route("/mine/user_info", p -> { }));
        EREditText purpose = page.findViewById(R.id.item_purpose);
        // The labels load asynchronously, and the dialog needs them before any can be ticked.
        waitUntil("the labels", () -> page.getViewModel().getUserLabelsData().getValue() != null);

        // Ticking two labels stores their ids ["1","3"], and the row joins the two names with a
        // full-width comma.
        tick(purpose, "考取证书", "兴趣提升");
        waitUntil("two purposes", () -> "考取证书，兴趣提升".equals(purpose.getContent()));
        assertEquals("[\"1\",\"3\"]", purposes(member));
        // Tapping the same labels again unticks them. The empty choice is still saved as [], and
        // the row shows "未设置".
        tick(purpose, "考取证书", "兴趣提升");
        waitUntil("none", () -> "未设置".equals(purpose.getContent()));
        assertEquals("[]", purposes(member));

        EditText name = name(page);
        name.setText("一二三四五六七八九");
        // Nine characters go in, and the field keeps the first seven. That shortened name is what
        // gets saved.
        assertEquals("一二三四五六七", name.getText().toString());
        tap(page.findViewById(R.id.tv_save));
        waitUntil("the page to close", page::isFinishing);
        assertEquals("一二三四五六七", member.user.get("userName").getAsString());
    }

    @Test
    public void feedbackWithATypeTextPictureAndLogIsUploadedAndStored() throws Exception {
        Backend.Member member = member(backend);
        FeedbackActivity page = open(FeedbackActivity.class, route("/mine/feedback", p -> { }));
        // The log is placed in the cache dir as log.txt. With cb_pass ticked, it is sent along
        // zipped.
        byte[] log = "E sx.kdd.com: crash\n".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(page.getCacheDir(), "log.txt").toPath(), log);
        // Choosing "投诉" is sent as type 4.
        tap(textView(page.findViewById(R.id.labels_view), "投诉"));
        ((TextView) page.findViewById(R.id.et_content)).setText("  视频打不开  ");
        byte[] picture = pickImage(page, page.findViewById(R.id.photo_picker));
        ((CheckBox) page.findViewById(R.id.cb_pass)).setChecked(true);

        tap(page.findViewById(R.id.tv_commit));

        waitUntil("the page to close", page::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = member.store.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals(4, sent.get("type").getAsInt());
        // The content was typed with surrounding spaces and is sent trimmed.
        assertEquals("视频打不开", sent.get("content").getAsString());
        JsonArray images = sent.getAsJsonArray("imgUrls");
        assertEquals(1, images.size());
        assertArrayEquals(picture, http("GET", images.get(0).getAsString(), null, null));
        // logUrl serves a zip whose first entry is log.txt, holding the same bytes that were
        // written.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(http("GET", sent.get("logUrl").getAsString(), null, null)))) {
            assertEquals("log.txt", zip.getNextEntry().getName());
            assertArrayEquals(log, zip.readAllBytes());
        }
    }

    // ---- steps ----

    private static EditText name(UserInfoActivity page) {
        // The name row is an EREditText, and its content view is the EditText being typed into.
        return (EditText) ((EREditText) page.findViewById(R.id.item_name)).getContentView();
    }

    /** Opens the purpose dialog from its row, taps each label and saves. */
    private static void tick(EREditText row, String... labels) throws InterruptedException {
        tap(row);
        // dialog() is called again for each tap because it waits until a shown dialog contains the
        // title, then returns that dialog's decor view.
        for (String label : labels) tap(textView(dialog("设置学习目的"), label));
        tap(textView(dialog("设置学习目的"), "保存"));
    }

    private static String purposes(Backend.Member member) {
        // Purpose labels are stored under labels, key "1", as a JSON array written out as text.
        return member.store.getAsJsonObject("labels").get("1").toString();
    }
}
