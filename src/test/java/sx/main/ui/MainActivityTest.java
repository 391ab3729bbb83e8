/*
 * Follows an app launch from the splash to the main screen and checks its bottom bar: four tabs,
 * with the home fragment resumed first. Tapping the study and mine tabs moves the pager to their
 * pages and resumes their fragments. HomeSteps provides the backend, screen opening, tapping and
 * text helpers.
 */
package sx.main.ui;

import static org.junit.Assert.assertEquals;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.texts;

import android.app.Application;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sx.common.util.AppCache;
import sx.home.HomeSteps;
import sx.home.ui.HomeFragment;
import sx.main.R;
import sx.mine.ui.MineFragment;
import sx.study.ui.StudyFragment;

/** From the launcher, the main screen's four tabs, switched with the bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        HomeSteps.backend();
        // With the first-run flag off, the splash skips its consent dialog and goes straight on,
        // as SplashActivityTest shows.
        AppCache.INSTANCE.setFirst(false);
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void theLaunchReachesFourTabsAndTheBarSwitchesToStudyAndMine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from the package's launch intent, the same entry point the launcher uses.
        open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = open(MainActivity.class, nextStarted(MainActivity.class));
        View bar = main.findViewById(R.id.mainBottom);
        ViewPager2 pages = main.findViewById(R.id.mainViewpager);
        assertEquals(Arrays.asList("首页", "分类", "学习", "我的"), texts(bar));
        resumed(main.getSupportFragmentManager(), HomeFragment.class);

        // The tab's container is tapped, not its label.
        tap((View) textView(bar, "学习").getParent());
        // Page indices follow the bar's order, so the third tab is page 2 and the fourth is page
        // 3.
        assertEquals(2, pages.getCurrentItem());
        resumed(main.getSupportFragmentManager(), StudyFragment.class);

        tap((View) textView(bar, "我的").getParent());
        assertEquals(3, pages.getCurrentItem());
        resumed(main.getSupportFragmentManager(), MineFragment.class);
    }
}
