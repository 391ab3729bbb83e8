/*
 * Robolectric tests that drive the PDF reader screen through its touch and click paths against the
 * test backend, reading the page index label to follow where the reader is. Each test first clears
 * downloads and sets up a member on a fresh backend, and every screen is closed afterwards. The
 * first test downloads the first material of course KC1001 and opens it from its list button. The
 * second opens the reader directly by route with a path that was never created and then with a
 * file that holds no PDF. The helpers fling and touch build the motion events the reader reacts
 * to, then let the main looper run so the result is visible before the next assertion.
 */
package sx.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.files.FileSteps.button;
import static sx.files.FileSteps.download;
import static sx.files.FileSteps.materials;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.settle;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.waitUntil;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.ext.ViewExtKt;
import com.obvadex.PdfActivity;
import com.obvadex.R;
import sx.home.HomeSteps;
import sx.mine.MineSteps;

/** Reading a downloaded PDF: pages, the title bar, jumping to a page; files it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    @Before
    public void setUp() throws Exception {
        // Runs before member so that each test starts with no downloaded files and download has to
        // fetch the material again.
        FileSteps.noDownloads();
        member(HomeSteps.backend());
    }

    @After
    public void tearDown() {
        // Closes the screens the test opened, so the next test does not start with this one's
        // activities or dialogs.
        HomeSteps.closeAll();
    }

    @Test
    public void theReaderTurnsPagesTogglesItsTitleBarAndJumpsToAPage() throws Exception {
        RecyclerView list = materials("KC1001");
        // The first row's button opens the reader only once download has fetched the file;
        // nextStarted hands back the intent the tap started, and open builds the activity from it.
        download(list, 0);
        tap(button(list, 0));
        PdfActivity pdf = open(PdfActivity.class, nextStarted(PdfActivity.class));
        // Polled because the label reads "1 / 3" only after the file has been loaded; the 3 is the
        // page count of the downloaded material.
        waitUntil("the first page", () -> "1 / 3".equals(index(pdf)));
        // The first child of the container takes the swipes and taps; the second test shows the
        // container stays empty when loading fails.
        View reader = ((ViewGroup) pdf.findViewById(R.id.container)).getChildAt(0);
        View titleBar = pdf.findViewById(R.id.title_bar);

        // Direction -1 is a leftward swipe and moves forward, so 1 / 3 becomes 2 / 3.
        fling(reader, -1);
        assertEquals("2 / 3", index(pdf));
        // From page 2 the first right swipe returns to page 1; the second has no earlier page to
        // go to, so the index must stay at 1 / 3.
        fling(reader, 1);
        fling(reader, 1);
        assertEquals("stays on the first page", "1 / 3", index(pdf));

        touch(reader);
        // Each single tap toggles the title bar between GONE and VISIBLE; waitUntil covers any
        // delay in the change beyond the 400 ms touch already idles.
        waitUntil("the title bar hidden", () -> titleBar.getVisibility() == View.GONE);
        touch(reader);
        waitUntil("the title bar back", () -> titleBar.getVisibility() == View.VISIBLE);

        tap(pdf.findViewById(R.id.tv_jump));
        View sheet = MineSteps.dialog("取消");
        EditText page = sheet.findViewById(R.id.et_target);
        // The jump sheet opens with the field prefilled with the current page, here 1.
        assertEquals("the current page", "1", page.getText().toString());
        // Edited through the Editable, as typing would be, so the field's input filtering runs; 2
        // is kept because the document has that page.
        page.getText().replace(0, 1, "2");
        assertEquals("the current page replaced", "2", page.getText().toString());
        // 4 is past the last of 3 pages, so the field clears itself to empty rather than keep an
        // impossible target.
        page.setText("4");
        assertEquals("no such page", "", page.getText().toString());
        page.setText("3");
        // Confirming 3 jumps straight to the last page, and the index already reads 3 / 3 before
        // the sheet's dismissal has run.
        tap(sheet.findViewById(R.id.tv_confirm));
        assertEquals("3 / 3", index(pdf));
        // Lets the dismissal finish before checking that the sheet is no longer shown.
        settle();
        assertFalse(sheet.isShown());

        tap(pdf.findViewById(R.id.tv_jump));
        // The same sheet view comes back, so the field page from the first opening is the one the
        // back key is sent to next.
        assertEquals("the sheet again", sheet, MineSteps.dialog("取消"));
        // onKeyPreIme with back is what the framework calls when back is pressed while the soft
        // keyboard is up; the sheet must close in response, not only the keyboard.
        page.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse("the keyboard's back closes the sheet", sheet.isShown());
    }

    /** A file gone since the download closes the reader; a file that is no PDF says so. */
    @Test
    public void aMissingFileClosesTheReaderAndABrokenOneSaysItCannotLoad() throws Exception {
        // Both cases use the app's cache dir so no download is involved; gone.pdf is never
        // written.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        PdfActivity missing = open(PdfActivity.class, route("/pdf/pdf", p -> p.withString("path", new File(dir, "gone.pdf").getPath())));
        // A path that does not exist shows the delete-and-redownload toast and finishes the reader
        // straight away.
        assertEquals("文件路径丢失，请删除后重新下载", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        File broken = new File(dir, "broken.pdf");
        // The file exists and is readable, but its bytes are plain text, not a PDF.
        Files.write(broken.toPath(), "not a pdf".getBytes());
        PdfActivity reader = open(PdfActivity.class, route("/pdf/pdf", p -> p.withString("path", broken.getPath())));
        assertEquals("文件加载失败", ShadowToast.getTextOfLatestToast());
        // Unlike the missing file, a broken one leaves the reader open with the load-failure toast
        // and no page view in its container.
        assertFalse(reader.isFinishing());
        assertEquals(0, ((ViewGroup) reader.findViewById(R.id.container)).getChildCount());
    }

    /**
     * Reads the index label, which has the form current / total, for example "2 / 3".
     */
    private static String index(PdfActivity pdf) {
        return text(pdf.findViewById(R.id.tv_index));
    }

    /** A quick sideways swipe: toward the left (-1) turns to the next page. */
    private static void fling(View view, int direction) throws InterruptedException {
        // All three events share the down time t and are 20 ms apart (t, t + 20, t + 40), which
        // keeps the swipe fast; x is 160 - direction * 80, then 160, then 160 + direction * 80, so
        // for direction -1 the finger goes 240, 160, 80, a 160 px move to the left at constant
        // height 300.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    160 + direction * (i - 1) * 80, 300, 0));
        }
        // Lets the page change finish before the caller reads the index.
        settle();
    }

    /** A single tap (the reader waits to tell it from a double tap); the app's click clock reset first. */
    private static void touch(View view) {
        // Without this a tap that follows the previous one closely could be judged too soon by the
        // app and ignored.
        ViewExtKt.setLastTime(0L);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 300, 0));
        // Advances the main looper 400 ms so the reader's wait for a second tap runs out and the
        // single tap takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

}
