/*
 * Checks what ViewActivity does with a VIEW intent for the app's link. With no other screen up, it
 * starts SplashActivity and finishes. While a SplashActivity is running, it finishes without
 * starting anything.
 */
package sx.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sx.common.util.AppCache;

/** A VIEW link brings a running app to the front, or starts it from the splash. */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

    private static Intent link() {
        // The intent's data is the app's own scheme, so ViewActivity receives it as a link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("sx.kdd.com://open"));
    }

    @Test
    public void linkStartsTheAppFromTheSplash() {
        ActivityController<ViewActivity> view = Robolectric.buildActivity(ViewActivity.class, link()).setup();

        Intent next = shadowOf(view.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(view.get().isFinishing());
        // Takes the activity through the rest of its lifecycle so it does not stay alive into the
        // next test.
        view.pause().stop().destroy();
    }

    @Test
    public void linkOnlyClosesWhenTheAppRuns() {
        // The first flag is set before the splash is built. This test checks only that the splash
        // is up when the link arrives.
        AppCache.INSTANCE.setFirst(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<ViewActivity> view = Robolectric.buildActivity(ViewActivity.class, link()).setup();

        // A null next intent means the link started no screen of its own while the splash was up.
        assertNull(shadowOf(view.get()).getNextStartedActivity());
        assertTrue(view.get().isFinishing());
        view.pause().stop().destroy();
        splash.pause().stop().destroy();
    }
}
