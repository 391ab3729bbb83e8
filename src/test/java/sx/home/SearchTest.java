/*
 * Drives the search screen under Robolectric against the test backend and checks the keyword
 * ranking, paged results, the empty result and the search history. The first test is one flow
 * whose steps depend on each other in order: tap a ranked keyword, type a search, load a second
 * page, search for something that matches nothing, then clear back to the ranking, where the
 * history built by those three searches is checked and wiped. The second test calls
 * SearchViewModel directly to pin down how the stored history is capped, deduplicated and ordered.
 * addCourses edits the backend's seed data in place and registers its restore through
 * HomeSteps.undoLater.
 */
package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.courses;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.waitUntil;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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
import sx.common.adapter.TitleItemViewBinder;
import sx.common.bean.goods.SearchRank;
import sx.common.util.AppCache;
import sx.home.ui.search.SearchActivity;
import sx.home.ui.search.SearchCourseFragment;
import sx.home.ui.search.SearchRankFragment;
import sx.home.vm.SearchViewModel;

/** Search: ranking, results (paged), no result, history kept and cleared; the history's cap and order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchTest {
    /**
     * Shared backend from HomeSteps; addCourses changes its seed arrays directly.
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
    public void searchFromTheRankingOrByTypingShowsPagedResultsAndKeepsHistoryUntilCleared() throws Exception {
        // Twelve matching courses is two more than the first page of ten checked below, so exactly
        // one load-more is needed to go from 10 to 12.
        addCourses("分页课程", 12);
        // Started before the page opens so that the load-more request can be read back after it is
        // sent.
        List<Backend.Call> lists = record(backend, "POST", "course/courseList");
        SearchActivity search = open(SearchActivity.class, route("/home/search", p -> { }));
        SearchRankFragment rank = resumed(search.getSupportFragmentManager(), SearchRankFragment.class);
        RecyclerView ranking = rank.requireView().findViewById(R.id.recycler_view);
        // The ranking arrives asynchronously, so the checks below wait for the first items.
        waitUntil("the ranking", () -> !items(ranking).isEmpty());
        // Position 0 is a title row, not a ranking entry.
        assertEquals("搜索排名", ((TitleItemViewBinder.ItemData) items(ranking).get(0)).getTitle());
        // Non-SearchRank rows are dropped, so keyword indexes are one lower than adapter
        // positions.
        List<String> keywords = items(ranking).stream().filter(SearchRank.class::isInstance)
                .map(r -> ((SearchRank) r).getKeyword()).collect(Collectors.toList());
        assertEquals(Arrays.asList("初级会计", "教资面试", "经济法", "财务管理", "办公软件"), keywords.subList(0, 5));
        // The history block is hidden while no search has been made yet.
        assertEquals(View.INVISIBLE, rank.requireView().findViewById(R.id.history_container).getVisibility());

        // Adds 1 to skip the title row, e.g. keyword index 2 is adapter row 3.
        tap(row(ranking, 1 + keywords.indexOf("经济法")));
        SearchCourseFragment results = resumed(search.getSupportFragmentManager(), SearchCourseFragment.class);
        RecyclerView found = results.requireView().findViewById(R.id.recycler_view);
        // Tapping a ranked keyword switches to the results fragment; only one seeded course
        // matches that keyword.
        waitUntil("the keyword's courses", () -> courses(found).equals(Arrays.asList("KC1002")));
        // The tapped keyword is also written into the search box.
        assertEquals("经济法", text(search.findViewById(R.id.et_content)));
        assertEquals("搜索结果", ((TitleItemViewBinder.ItemData) items(found).get(0)).getTitle());

        type(search, "分页课程");
        waitUntil("the first page", () -> courses(found).size() == 10);
        // autoLoadMore fires the load-more callback as a scroll to the end would, and it must
        // report that it started for the second page to be fetched.
        assertTrue(((SmartRefreshLayout) results.requireView().findViewById(R.id.smart_refresh_layout)).autoLoadMore());
        waitUntil("the second page added", () -> courses(found).size() == 12);
        // The most recent recorded course-list call is the load-more request for the second page.
        Backend.Call second = lists.get(lists.size() - 1);
        assertEquals("分页课程", second.s("searchKey"));
        assertEquals(2, second.i("current", 0));

        type(search, "没有这门课");
        waitUntil("no results", () -> texts(results.requireView()).contains("暂无搜索结果"));

        // The activity's own clear button, not the fragment's, which returns to the ranking page.
        tap(search.findViewById(R.id.iv_clear));
        // History labels follow search order, oldest first, matching the three searches above.
        waitUntil("the ranking page with the history",
                () -> texts(rank.requireView().findViewById(R.id.labels_view)).equals(Arrays.asList("经济法", "分页课程", "没有这门课")));
        assertEquals(View.VISIBLE, rank.requireView().findViewById(R.id.history_container).getVisibility());
        // The fragment's clear button shares the id but wipes the stored history.
        tap(rank.requireView().findViewById(R.id.iv_clear));
        assertEquals(View.INVISIBLE, rank.requireView().findViewById(R.id.history_container).getVisibility());
        assertNull(AppCache.INSTANCE.getHistorySearch());
    }

    @Test
    public void historyKeepsTheTenLatestDistinctSearchesInOrder() {
        // Used without an activity, so only its storage and LiveData are exercised.
        SearchViewModel model = new SearchViewModel();
        // Twelve distinct saves overflow the cap of ten, leaving k3 to k12.
        for (int i = 1; i <= 12; i++) model.saveSearchHistory("k" + i);
        // k5 is already stored, so its position does not change; then k1 is new, goes to the end
        // and pushes out k3, giving k4 to k12 followed by k1.
        model.saveSearchHistory("k5");
        model.saveSearchHistory("k1");

        // Reads the stored history back into the LiveData checked below.
        model.loadSearchHistory();

        List<String> expected = Arrays.asList("k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k12", "k1");
        assertEquals(expected, model.getSearchHistoryData().getValue());
        // The cache holds the same list as a JSON array string.
        assertEquals("kept in MMKV", expected, new Gson().fromJson(AppCache.INSTANCE.getHistorySearch(), List.class));
    }

    /**
     * Sets the text and fires the keyboard's search action, which is what starts a search here.
     */
    private static void type(SearchActivity search, String keyword) {
        EditText box = search.findViewById(R.id.et_content);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Adds courses named name01, name02, … to the backend's catalogue until the test ends, when the
     * search ranking (which counts every search) is put back as well.
     */
    private void addCourses(String name, int count) {
        JsonArray catalogue = backend.seed.getAsJsonArray("courses");
        JsonArray ranking = backend.seed.getAsJsonArray("searchRank");
        // Kept so the ranking can be restored, since every search in the test changes it.
        JsonArray rankingBefore = ranking.deepCopy();
        List<JsonElement> added = new ArrayList<>();
        // Seed arrays are edited while holding backend.shop, the same monitor the restore below
        // takes.
        synchronized (backend.shop) {
            // The first seeded course serves as the template for every copy.
            JsonObject model = catalogue.get(0).getAsJsonObject();
            for (int i = 1; i <= count; i++) {
                JsonObject course = model.deepCopy();
                // %02d pads to two digits: i = 1 gives KCP01 and name01, i = 12 gives KCP12 and
                // name12.
                course.addProperty("courseNo", String.format("KCP%02d", i));
                course.addProperty("courseName", String.format("%s%02d", name, i));
                course.addProperty("sort", 1000 + i);
                course.addProperty("groupId", -1);
                course.add("labelIds", new JsonArray());
                catalogue.add(course);
                added.add(course);
            }
        }
        // Runs when the test's undo callbacks are run, removing the copies and resetting the
        // ranking.
        HomeSteps.undoLater(() -> {
            synchronized (backend.shop) {
                for (JsonElement course : added) catalogue.remove(course);
                while (ranking.size() > 0) ranking.remove(0);
                ranking.addAll(rankingBefore);
            }
        });
    }
}
