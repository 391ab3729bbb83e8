/*
 * Robolectric tests of the downloads pages, fed by rows written through FileSteps.stored and by
 * real downloads. They check the course lists of CacheActivity with their counts and state, then
 * the per-course pages of files and videos, opened through their routes with a course_no, where
 * rows are opened, resumed and deleted until the page closes.
 */
package sx.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sx.files.FileSteps.button;
import static sx.files.FileSteps.download;
import static sx.files.FileSteps.label;
import static sx.files.FileSteps.materials;
import static sx.files.FileSteps.rows;
import static sx.files.FileSteps.stored;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.waitUntil;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obvadex.PdfActivity;
import sx.common.CacheType;
import sx.common.bean.study.CacheCourse;
import sx.common.room.bean.FileInfo;
import sx.home.HomeSteps;
import sx.study.R;
import sx.study.ui.cache.CacheActivity;
import sx.study.ui.cache.CacheCoursesFragment;
import sx.study.ui.cache.FileCacheActivity;
import sx.study.ui.cache.VideoCacheActivity;
import sx.study.StudySteps;

/** My downloads, cached videos, cached files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Before
    public void setUp() throws Exception {
        // Rows and download tasks outlive a test, so each test starts with none.
        FileSteps.noDownloads();
        member(HomeSteps.backend());
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void myDownloadsCountEachCoursesFilesAndFinishedOnes() throws Exception {
        StudySteps.join("KC1001");
        // Three rows: type-0 files 1 (state 5) and 9 (state 3), and video 110101 (type 2, state
        // 5).
        stored(1, null, "KC1001", "第一章讲义.pdf", 0, 5);
        stored(9, null, "KC1001", "第一章思维导图.png", 0, 3);
        stored(110101, null, "KC1001", "第一节.mp4", 2, 5);
        CacheActivity page = open(CacheActivity.class, route("/study/cache", p -> { }));

        // The video tab shows first; its single course is fully downloaded.
        RecyclerView videos = courses(page, CacheType.VIDEO);
        assertEquals("下载完成", text(row(videos, 0).findViewById(R.id.tv_state)));
        tap(((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).view);
        // Tab 1 lists file courses: KC1001 counts its two type-0 rows and the one at state 5, so 2
        // files with 1 done, and reads 下载中... because not all have finished.
        RecyclerView files = courses(page, CacheType.FILE);
        CacheCourse course = (CacheCourse) items(files).get(0);
        assertEquals(Arrays.asList("KC1001", 2, 1), Arrays.asList(course.getCourse().getCourseNo(), course.getFileSize(), course.getCompletedSize()));
        assertEquals("下载中...", text(row(files, 0).findViewById(R.id.tv_state)));

        tap(row(files, 0));
        // Tapping the course opens its file page with course_no KC1001, the extra
        // FileCacheActivity's injector reads.
        assertEquals("KC1001", nextStarted(FileCacheActivity.class).getStringExtra("course_no"));
    }

    @Test
    public void cachedFilesOpenResumeAndDelete() throws Exception {
        FileInfo pdf = download(materials("KC1001"), 0);
        // Row 9 gets a real URL by swapping the name in the downloaded PDF's URL, so resuming it
        // can fetch a file; at state 3 it shows 缓存.
        stored(9, pdf.getFileUrl().replace("kc1001-notes-1.pdf", "kc1001-map-1.png"), "KC1001", "第一章思维导图.png", 0, 3);
        FileCacheActivity page = open(FileCacheActivity.class, route("/study/file_cache", p -> p.withString("course_no", "KC1001")));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("查看", "缓存"), Arrays.asList(label(list, 0), label(list, 1)));

        tap(button(list, 1));
        // Aria downloads in real time, so this waits up to 15 real seconds.
        StudySteps.waitReal("resumed to the end", 15, () -> ((FileInfo) items(list).get(1)).getDownloadState() == 5);
        assertEquals("查看", label(list, 1));
        tap(button(list, 0));
        assertEquals(pdf.getFilePath(), nextStarted(PdfActivity.class).getStringExtra("path"));

        // Deleting the PDF removes its row (id 1) and its file; the PNG moves up to position 0.
        delete(page, list, 0);
        assertNull(rows().get(1));
        assertFalse(new File(pdf.getFilePath()).exists());
        assertEquals(9, ((FileInfo) items(list).get(0)).getFileId());
        // Removing the last row closes the page.
        delete(page, list, 0);
        assertTrue("closes once empty", page.isFinishing());
    }

    @Test
    public void cachedVideosAreSelectedAndDeleted() throws Exception {
        // Two videos, one finished and one at state 3, and a finished type-0 file in the same
        // course.
        FileInfo done = stored(110101, null, "KC1001", "第一节.mp4", 2, 5);
        stored(110102, null, "KC1001", "第二节.mp4", 2, 3);
        stored(1, null, "KC1001", "第一章讲义.pdf", 0, 5);
        VideoCacheActivity page = open(VideoCacheActivity.class, route("/study/video_cache", p -> p.withString("course_no", "KC1001")));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The page lists only the two type-2 rows.
        assertEquals(Arrays.asList("查看", "缓存"), Arrays.asList(label(list, 0), label(list, 1)));

        delete(page, list, 0);
        assertNull(rows().get(110101));
        assertFalse(new File(done.getFilePath()).exists());
        delete(page, list, 0);
        assertNull(rows().get(110102));
        assertTrue("closes once empty", page.isFinishing());
        // Emptying the video page must leave the file row alone, still at state 5.
        assertEquals("materials are not videos", 5, rows().get(1).getDownloadState());
    }

    /** The shown page's course list, once loaded. */
    private static RecyclerView courses(CacheActivity page, CacheType type) throws InterruptedException {
        // A one-slot array lets the lambda hand back the list it found; the wait ends once a
        // resumed CacheCoursesFragment of this cacheType has a non-empty list.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(type + " courses", () -> page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CacheCoursesFragment && f.isResumed()
                && ((CacheCoursesFragment) f).cacheType == type && items(list[0] = f.requireView().findViewById(R.id.recycler_view)).size() > 0));
        return list[0];
    }

    /** 删除, the row's box, then the delete bar. */
    private static void delete(Activity page, RecyclerView list, int position) throws InterruptedException {
        tap(textView(page.findViewById(R.id.toolbar), "删除"));
        tap(row(list, position).findViewById(R.id.cb_selector));
        tap(page.findViewById(R.id.tv_delete));
    }
}
