/*
 * Tests the splash screen: on a first run it shows the consent dialog, where accepting opens the
 * main screen and declining closes the app; later starts skip the dialog. The first-run flag in
 * AppCache decides which case runs and is checked again after each choice. nextStarted drives the
 * main looper, with short real sleeps, until the splash starts something or the attempts run out.
 */
package sx.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sx.common.util.AppCache;
import sx.main.AgreementDialog;
import sx.main.R;

/** The splash, its first-run consent dialog, and the way on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Resetting the throttle lets the first click of a test register however recently another test
     * clicked.
     */
    @Before
    public void setUp() {
        // The app's click throttle is shared by every button, across tests too.
        app.base.ext.ViewExtKt.setLastTime(0L);
    }

    /** Runs the main looper and ARouter's interceptor thread until the activity starts another. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Up to 100 rounds, each advancing 100 ms of looper time and sleeping 20 ms of real time
        // for the other thread. The loop returns null if nothing starts, which the decline test
        // relies on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void firstRunShowsConsentAndAcceptOpensMain() throws Exception {
        AppCache.INSTANCE.setFirst(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String version = ((TextView) splash.get().findViewById(R.id.tv_version)).getText().toString();
        // The version label must end with the app's version text.
        assertTrue(version, version.endsWith("V1.0.0版本"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_confirm).performClick();

        assertFalse(dialog.isShowing());
        // Accepting clears the first-run flag, so later starts skip the dialog.
        assertFalse(AppCache.INSTANCE.isFirst());
        Intent next = nextStarted(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
    }

    @Test
    public void firstRunDeclineClosesTheApp() throws Exception {
        AppCache.INSTANCE.setFirst(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        assertTrue(splash.get().isFinishing());
        // Declining leaves the flag set, so the next start asks again.
        assertTrue(AppCache.INSTANCE.isFirst());
        assertNull(nextStarted(splash.get()));
        splash.pause().stop().destroy();
    }

    @Test
    public void laterStartSkipsTheDialog() throws Exception {
        AppCache.INSTANCE.setFirst(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // Robolectric resets the dialog record between tests, so null means no dialog appeared in
        // this one.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = nextStarted(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        splash.pause().stop().destroy();
    }
}
