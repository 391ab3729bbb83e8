/*
 * Tests the category screen and the sub-category course list against the test backend. The first
 * test hosts the category fragment on its own and reads its left (parent) and right (child) lists
 * as adapter items. The second reaches the same tree from the launcher through the bottom bar and
 * opens a sub-category from a label. The last two open the sub-category screen with
 * SECONDARY_TEACHING and check, through course/courseList requests captured by record, the
 * groupId, courseType, order and current fields each list load sends. Course lists are compared as
 * course numbers in display order.
 */
package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static sx.home.HomeSteps.courses;
import static sx.home.HomeSteps.current;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.hostRoute;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.launch;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.waitUntil;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.bean.goods.Classify;
import sx.home.adapter.classify.ParentItemViewBinder;
import sx.home.ui.classify.ClassifyFragment;
import sx.home.ui.classify.SubclassActivity;
import sx.home.ui.classify.SubclassFragment;
import sx.home.ui.search.SearchActivity;
import sx.main.ui.MainActivity;

/** The category tree, a sub-category's courses by type, and the sort orders its buttons send. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ClassifyTest {
    /** 中学教资 (group 22) as the category tree gives it: KC2002 (精品课, ¥399) and KC2003 (公开课, free). */
    private static final Classify SECONDARY_TEACHING = new Classify(22, 22, 2, "中学教资", 2, 2, null);

    /**
     * A fresh backend from setUp for each test; record attaches to it to capture requests.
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
    public void treeShowsParentsLeftAndTheSelectedParentsChildrenRight() throws Exception {
        ClassifyFragment classify = hostRoute("/home/classify");
        RecyclerView left = classify.requireView().findViewById(R.id.left_recycler_view);
        RecyclerView right = classify.requireView().findViewById(R.id.right_recycler_view);
        // The tree comes from the backend, so both lists are empty until it arrives.
        waitUntil("the category tree", () -> !items(left).isEmpty());

        assertEquals("the backend's first entry (全部) is dropped", Arrays.asList("会计考试", "教师资格", "职场技能"), names(items(left)));
        // The first parent is selected by default, so the right list holds its two children.
        assertEquals(Arrays.asList("初级会计", "中级会计"), names(items(right)));
        // Checks the bound row view as well as the adapter item, so the child name must reach the
        // title text.
        assertEquals("中级会计", text(row(right, 1).findViewById(R.id.tv_title)));

        // Tapping the second parent swaps the right list to its children and moves the selection
        // flag, leaving only the tapped parent selected.
        tap(row(left, 1));
        assertEquals(Arrays.asList("小学教资", "中学教资"), names(items(right)));
        assertEquals(Arrays.asList(false, true, false),
                items(left).stream().map(p -> ((ParentItemViewBinder.ParentType) p).isSelected()).collect(Collectors.toList()));

        // Clears the intents started so far, so nextStarted can only match the one the search bar
        // starts.
        forgetStarted();
        tap(classify.requireView().findViewById(R.id.search_bar));
        nextStarted(SearchActivity.class);
    }

    @Test
    public void fromTheLauncherAThirdLevelLabelOpensItsSubCategoryList() throws Exception {
        // Recording starts before launch so the list request made when the sub-category opens is
        // captured.
        List<Backend.Call> lists = record(backend, "POST", "course/courseList");
        MainActivity main = launch();
        // The label is a text view inside the clickable tab, so the tap goes to its parent.
        tap((View) textView(main.findViewById(R.id.mainBottom), "分类").getParent());
        ClassifyFragment classify = resumed(main.getSupportFragmentManager(), ClassifyFragment.class);
        RecyclerView left = classify.requireView().findViewById(R.id.left_recycler_view);
        RecyclerView right = classify.requireView().findViewById(R.id.right_recycler_view);
        waitUntil("the category tree", () -> !items(left).isEmpty());
        tap(row(left, 1));
        forgetStarted();

        // After selecting the second parent, right row 1 is 中学教资, and its 教师面试 label is found by
        // its text inside that row.
        tap(textView(row(right, 1), "教师面试"));

        SubclassActivity screen = open(SubclassActivity.class, nextStarted(SubclassActivity.class));
        assertEquals("教师面试", text(screen.findViewById(R.id.tv_toolbar_title)));
        // The sub-category screen titles itself with the label, lists only KC2003, and its last
        // list request carries group 222, the label's group.
        waitUntil("its courses", () -> courses(list(screen)).equals(Arrays.asList("KC2003")));
        assertEquals(222, lists.get(lists.size() - 1).i("groupId", 0));
    }

    @Test
    public void subCategoryListsItsCoursesByCourseType() throws Exception {
        List<Backend.Call> lists = record(backend, "POST", "course/courseList");
        // The Classify goes in as the parcelable the route expects, without going through the
        // tree.
        SubclassActivity screen = open(SubclassActivity.class,
                route("/home/subclass", p -> p.withParcelable("classify", SECONDARY_TEACHING)));
        assertEquals("中学教资", text(screen.findViewById(R.id.tv_toolbar_title)));
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        // Tab titles live in custom tab views, so they are read through getCustomView.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(text(tabs.getTabAt(i).getCustomView()));
        assertEquals(Arrays.asList("全部", "公开课", "精品课", "VIP课"), titles);

        waitUntil("all its courses", () -> courses(list(screen)).equals(Arrays.asList("KC2002", "KC2003")));
        // The default first tab lists both of the group's courses; its request names group 22 and
        // has no courseType.
        Backend.Call all = lists.get(lists.size() - 1);
        assertEquals(22, all.i("groupId", 0));
        assertNull("all types", all.s("courseType"));

        // Tab 1 sends courseType 1 and keeps only the public course KC2003; tab 2 sends 2 and
        // keeps only KC2002.
        tabs.getTabAt(1).select();
        waitUntil("its public courses", () -> courses(list(screen)).equals(Arrays.asList("KC2003")));
        assertEquals(1, lists.get(lists.size() - 1).i("courseType", 0));
        tabs.getTabAt(2).select();
        waitUntil("its classic courses", () -> courses(list(screen)).equals(Arrays.asList("KC2002")));
        assertEquals(2, lists.get(lists.size() - 1).i("courseType", 0));
    }

    @Test
    public void sortButtonsSendTheirOrderAndShowTheCoursesInIt() throws Exception {
        List<Backend.Call> lists = record(backend, "POST", "course/courseList");
        SubclassActivity screen = open(SubclassActivity.class,
                route("/home/subclass", p -> p.withParcelable("classify", SECONDARY_TEACHING)));
        // With no sort chosen, the courses come in catalogue order.
        waitUntil("the catalogue order", () -> courses(list(screen)).equals(Arrays.asList("KC2002", "KC2003")));

        // KC2002: ¥399, 540 learners, created 2024-06-01; KC2003: free, 3100 learners, created 2024-06-15
        sortBy(screen, lists, R.id.tv_sales, 2, "KC2003", "KC2002");
        // Price sends 3 with the free KC2003 first; tapping price again sends 4 and puts the ¥399
        // KC2002 first.
        sortBy(screen, lists, R.id.tv_price, 3, "KC2003", "KC2002");
        sortBy(screen, lists, R.id.tv_price, 4, "KC2002", "KC2003");
        // Time sends 6 first, putting KC2003, the one created later, first; a second tap sends 5
        // and reverses it.
        sortBy(screen, lists, R.id.tv_time, 6, "KC2003", "KC2002");
        sortBy(screen, lists, R.id.tv_time, 5, "KC2002", "KC2003");
        // Switching back to price after time sends 3 again, with KC2003 first.
        sortBy(screen, lists, R.id.tv_price, 3, "KC2003", "KC2002");
        // The complex button sends no order field, and the catalogue order returns.
        sortBy(screen, lists, R.id.tv_complex, null, "KC2002", "KC2003");
    }

    private static void sortBy(SubclassActivity screen, List<Backend.Call> lists, int button, Integer order, String... shown)
            throws InterruptedException {
        // Counting requests before the tap lets the wait demand a new request, so a list already
        // in the wanted order from an earlier sort cannot satisfy it.
        int before = lists.size();
        tap(page(screen).requireView().findViewById(button));
        waitUntil("sorted by " + order, () -> lists.size() > before && courses(list(screen)).equals(Arrays.asList(shown)));
        Backend.Call sent = lists.get(lists.size() - 1);
        // order is read only when present, so an expected null means the request left it out.
        assertEquals(order, sent.s("order") == null ? null : Integer.valueOf(sent.i("order", 0)));
        // Every re-sort asks for the first page again.
        assertEquals(1, sent.i("current", 0));
    }

    private static SubclassFragment page(SubclassActivity screen) throws InterruptedException {
        // The resumed page fragment is the one holding the sort buttons.
        return resumed(screen.getSupportFragmentManager(), SubclassFragment.class);
    }

    /** The current page's list (an empty one while no page is current). */
    private static RecyclerView list(SubclassActivity screen) {
        SubclassFragment page = current(screen.getSupportFragmentManager(), SubclassFragment.class);
        // With no current page a new empty RecyclerView is returned, so courses yields an empty
        // list and the waits keep polling instead of failing on null.
        return page == null ? new RecyclerView(screen) : page.requireView().findViewById(R.id.recycler_view);
    }

    private static List<String> names(List<Object> items) {
        // Right-list items are Classify objects and left-list items are ParentType wrappers around
        // one; both reduce to the group name.
        return items.stream().map(i -> i instanceof Classify ? ((Classify) i).getGroupName()
                : ((ParentItemViewBinder.ParentType) i).getClassify().getGroupName()).collect(Collectors.toList());
    }
}
