package sx.files;

import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.waitUntil;

import android.Manifest;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import sx.common.bean.study.StudyMaterial;
import sx.common.room.AppDatabase;
import sx.common.room.bean.FileInfo;
import sx.common.room.dao.FileInfoDao;
import sx.common.util.AppCache;
import sx.common.view.LoadButton;
import sx.study.R;
import sx.study.ui.CourseActivity;
import sx.study.ui.course.MaterialsFragment;
import sx.study.StudySteps;

/** Steps of the download and file tests, beside sx.home.HomeSteps. */
public final class FileSteps {
    private FileSteps() {
    }

    public static FileInfoDao rows() {
        return AppDatabase.getInstance().fileDao();
    }

    /**
     * Storage with room and allowed, downloads on any network (a stored setting), nothing downloaded yet
     * (the settings, the database and the download engine outlive a test).
     */
    public static void noDownloads() throws InterruptedException {
        AppCache.INSTANCE.setNoticeForNotWifi(false);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Aria.download(FileSteps.class).removeAllTask(true);
        // The removal runs on Aria's own thread; a task left over would take the next download's place.
        StudySteps.waitReal("no download tasks", 10, () -> Aria.download(FileSteps.class).getTaskList() == null
                || Aria.download(FileSteps.class).getTaskList().isEmpty());
        try {
            // FileProvider keeps each authority's folders for the process: an earlier test's app had others.
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        rows().deleteAll();
    }

    /** Joins the free course, opens its page as its card in the study tab does, then the 资料 tab. */
    static RecyclerView materials(String courseNo) throws InterruptedException {
        StudySteps.join(courseNo);
        CourseActivity page = StudySteps.openCourse(courseNo);
        tap(((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(3).view);
        RecyclerView list = resumed(page.getSupportFragmentManager(), MaterialsFragment.class).requireView().findViewById(R.id.recycler_view);
        waitUntil("the materials", () -> items(list).size() > 0);
        return list;
    }

    static LoadButton button(RecyclerView list, int position) throws InterruptedException {
        return row(list, position).findViewById(R.id.btn_load);
    }

    static String label(RecyclerView list, int position) throws InterruptedException {
        return text(button(list, position).getChildAt(1));
    }

    /** Taps the material's button and waits for the download to finish; its stored row. */
    static FileInfo download(RecyclerView list, int position) throws InterruptedException {
        StudyMaterial material = (StudyMaterial) items(list).get(position);
        tap(button(list, position));
        // Aria works on its own threads in real time.
        StudySteps.waitReal("downloaded", 15, () -> material.getDownloadState() == 5);
        return rows().get(material.getId());
    }

    /** A stored download, as an earlier session left it (a finished one with its file). */
    static FileInfo stored(int id, String url, String courseNo, String name, int type, int state) throws IOException {
        String suffix = name.substring(name.lastIndexOf('.') + 1);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download/" + id + "." + suffix);
        if (state == 5) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes());
        }
        FileInfo row = new FileInfo(id, url, courseNo, name, state == 5 ? file.getPath() : null, suffix, state, type, 0, 0, null, 0L, null);
        rows().put(row);
        return row;
    }
}
