/*
 * Robolectric tests of course KC1001's materials, opened through FileSteps.materials and
 * downloaded for real by Aria. They follow a material from 缓存 to 查看 and into the PDF reader, the
 * viewer chosen by file type, the Wi-Fi-only prompt, and the label and action LoadButton gives
 * each download state. Positions 0, 1 and 2 hold a PDF, an image and a docx with id 10, as the
 * FileProvider URI below shows.
 */
package sx.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.files.FileSteps.button;
import static sx.files.FileSteps.download;
import static sx.files.FileSteps.label;
import static sx.files.FileSteps.materials;
import static sx.files.FileSteps.rows;
import static sx.files.FileSteps.stored;
import static sx.home.HomeSteps.assertNothingStarted;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.obvadex.PdfActivity;
import sx.common.FileType;
import sx.common.ext.FileViewExtKtKt;
import sx.common.room.bean.FileInfo;
import sx.common.ui.PhotoActivity;
import sx.common.util.AppCache;
import sx.common.view.LoadButton;
import sx.common.view.ValueCallback;
import sx.home.HomeSteps;
import sx.mine.MineSteps;

/** A course's materials: download, done state, opening by type; the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {
    @Before
    public void setUp() throws Exception {
        // Download rows, Aria tasks and the Wi-Fi setting start cleared, since each outlives a
        // test.
        FileSteps.noDownloads();
        member(HomeSteps.backend());
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void aPdfMaterialDownloadsShowsDoneAndOpensInThePdfReader() throws Exception {
        RecyclerView list = materials("KC1001");
        assertEquals("缓存", label(list, 0));

        FileInfo row = download(list, 0);

        assertEquals("查看", label(list, 0));
        assertEquals(5, row.getDownloadState());
        // The stored file is a real PDF, checked by its %PDF- header at the row's path.
        assertTrue(new String(Files.readAllBytes(new File(row.getFilePath()).toPath())).startsWith("%PDF-"));
        tap(button(list, 0));
        Intent reader = nextStarted(PdfActivity.class);
        assertEquals(Arrays.asList(row.getFilePath(), "第一章讲义.pdf"), Arrays.asList(reader.getStringExtra("path"), reader.getStringExtra("file_name")));
        PdfActivity pdf = open(PdfActivity.class, reader);
        // The reader opened with that intent shows page 1 of 3 and takes its title from file_name.
        waitUntil("the first page", () -> "1 / 3".equals(text(pdf.findViewById(com.obvadex.R.id.tv_index))));
        assertEquals("第一章讲义.pdf", text(pdf.findViewById(com.obvadex.R.id.tv_title)));
    }

    @Test
    public void anImageOpensFullScreenAndOtherFilesGoToAnAppThatViewsThemOrSayNoneCan() throws Exception {
        RecyclerView list = materials("KC1001");
        // Both are downloaded first so that their buttons open the file instead of starting a
        // download.
        FileInfo image = download(list, 1);
        download(list, 2);

        tap(button(list, 1));
        // An image goes to PhotoActivity with its path as the only url.
        assertArrayEquals(new String[]{image.getFilePath()}, nextStarted(PhotoActivity.class).getStringArrayExtra("urls"));

        // With checkActivities on, Robolectric refuses an intent no activity resolves, so the docx
        // finds no viewer and the app toasts that none can open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(button(list, 2));
        assertEquals("未检测到可以打开docx文件的应用", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        tap(button(list, 2));
        // Without the check, the docx goes out as ACTION_VIEW on a FileProvider content URI for
        // cache/download/10.docx with read permission granted, so the other app can read a file it
        // does not own.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://sx.kdd.fileProvider/cache/download/10.docx", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** With 仅在WIFI环境下下载 on, mobile data asks first; 开启 turns the setting off; Wi-Fi never asks. */
    @Test
    public void theWifiOnlySettingAsksBeforeDownloadingOverMobileData() throws Exception {
        AppCache.INSTANCE.setNoticeForNotWifi(true);
        RecyclerView list = materials("KC1001");

        // On the default test network the tap opens the prompt; 开启 clears the setting but starts
        // no download, hence no row 1.
        tap(button(list, 0));
        tap(textView(MineSteps.dialog("是否开启非WIFI环境下下载？"), "开启"));
        assertNull("nothing downloaded", rows().get(1));
        assertFalse(AppCache.INSTANCE.isNoticeForNotWifi());
        assertEquals(5, download(list, 0).getDownloadState());

        // With the setting on again but Wi-Fi active, a prompt would keep the download from
        // starting, and the wait for state 5 would fail.
        AppCache.INSTANCE.setNoticeForNotWifi(true);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(5, download(list, 1).getDownloadState());
    }

    /** On reopening, only a finished download counts (from Room); the button's state picks its label and action. */
    @Test
    public void theButtonShowsTheDownloadStateAndStartsPausesOrOpens() throws Exception {
        stored(1, null, "KC1001", "第一章讲义.pdf", 0, 5);
        stored(9, null, "KC1001", "第一章思维导图.png", 0, 3);
        RecyclerView list = materials("KC1001");
        // Row 9 at state 3 still reads 缓存 and the third material has no row; only the finished row
        // 1 reads 查看.
        assertEquals(Arrays.asList("查看", "缓存", "缓存"), Arrays.asList(label(list, 0), label(list, 1), label(list, 2)));

        FragmentActivity screen = open(FragmentActivity.class, new Intent());
        // A LoadButton alone in a bare activity, so each state is checked apart from any list.
        LoadButton button = new LoadButton(screen);
        screen.setContentView(button);
        List<String> labels = new ArrayList<>();
        List<String> actions = new ArrayList<>();
        button.setListener(new ValueCallback<LoadButton>() {
            public void onShow(LoadButton b) { actions.add("start"); }
            public void onSelect(LoadButton b) { actions.add("pause"); }
            public void onHide(LoadButton b) { actions.add("open"); }
        });
        // Each state sets the label, then the tap calls one callback: 0 缓存 start, 1 等待中 pause, 2
        // 0% pause, 3 继续缓存 start, 4 重新缓存 start, 5 查看 open.
        for (int state = 0; state <= 5; state++) {
            button.setState(state);
            labels.add(text(button.getChildAt(1)));
            tap(button);
        }
        assertEquals(Arrays.asList("缓存", "等待中", "0%", "继续缓存", "重新缓存", "查看"), labels);
        assertEquals(Arrays.asList("start", "pause", "pause", "start", "start", "open"), actions);
    }

    /** Pictures in full screen, PDFs in the reader (a type given wins over the name), the rest to other apps. */
    @Test
    public void filesOpenByTheirType() throws Exception {
        Activity screen = open(FragmentActivity.class, new Intent());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File sheet = new File(dir, "a.xlsx");
        // Only this file exists; the image and PDF names below pick their viewers without one.
        Files.write(sheet.toPath(), new byte[]{1});

        // Extensions match regardless of case: JPEG, gif and webp all go to PhotoActivity.
        for (String name : new String[]{"a.JPEG", "a.gif", "a.webp"}) {
            FileViewExtKtKt.openByType(new File(dir, name).getPath(), screen, null, null);
            nextStarted(PhotoActivity.class);
        }
        FileViewExtKtKt.openByType(new File(dir, "b.PDF").getPath(), screen, "讲义", null);
        assertEquals("讲义", nextStarted(PdfActivity.class).getStringExtra("file_name"));
        // A given FileType wins over the name: c.bin still opens in the PDF reader.
        FileViewExtKtKt.openByType(new File(dir, "c.bin").getPath(), screen, "讲义", FileType.PDF);
        nextStarted(PdfActivity.class);
        FileViewExtKtKt.openByType(sheet.getPath(), screen, null, null);
        // Other types go out through the FileProvider URI of the file under cache.
        assertEquals("content://sx.kdd.fileProvider/cache/a.xlsx", nextStarted().getData().toString());

        forgetStarted();
        // A missing file and an empty path start nothing, and the empty path returns null.
        FileViewExtKtKt.openByType(new File(dir, "missing.xlsx").getPath(), screen, null, null);
        assertNull(FileViewExtKtKt.openByType("", screen, null, null));
        assertNothingStarted();
    }
}
