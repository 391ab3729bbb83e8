/*
 * Covers session state around login: logging out, the login gate on guarded routes and on
 * requireLogin, and the coupons claimed once a member logs in. AccountSteps.loggedIn creates a
 * member in the in-memory backend and returns it logged in. Results are then read from AppCache,
 * the global user event, the activities started and the member's stored data. The coupon test
 * takes its expectations from the backend's seed fixture, not from fixed values.
 */
package sx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.login.AccountSteps.loggedIn;
import static sx.login.AccountSteps.newPhone;
import static sx.login.AccountSteps.open;
import static sx.login.AccountSteps.nextStarted;
import static sx.login.AccountSteps.route;
import static sx.login.AccountSteps.waitUntil;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import kotlin.Unit;
import sx.common.Agreement;
import sx.common.AppGlobal;
import sx.common.ext.LoginExtKtKt;
import sx.common.util.AppCache;
import sx.login.ui.AgreementActivity;
import sx.login.ui.LoginActivity;
import sx.login.ui.SetAccountActivity;

/** Log out, the login gate, coupons claimed after a login. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountSteps.backend();
    }

    @After
    public void tearDown() {
        AccountSteps.closeAll();
    }

    @Test
    public void logOutClearsTheCacheAndTheUser() throws Exception {
        loggedIn(backend, newPhone(), "secret123");
        assertTrue(AppCache.isLoggedIn());
        assertEquals(Integer.valueOf(1), AppGlobal.getViewModel().getUserEvent().getValue());

        AppGlobal.loginOut();

        // The user event clears asynchronously, so the test waits for it before checking that
        // token and phone were dropped from the cache.
        waitUntil("the user event to clear", () -> AppGlobal.getViewModel().getUserEvent().getValue() == null);
        assertFalse(AppCache.isLoggedIn());
        assertNull(AppCache.INSTANCE.getToken());
        assertNull(AppCache.INSTANCE.getCellphone());
    }

    @Test
    public void guardedPathsAndRequireLoginNeedALogin() throws Exception {
        // Any open activity serves as the navigation context; the agreement screen needs no login.
        Activity from = open(AgreementActivity.class,
                route("/login/agreement", p -> p.withSerializable("agreement", Agreement.SERVICE))).get();
        // A one-element array lets the lambdas count their runs.
        int[] ran = {0};

        // Logged out, the guarded set_account route lands on the login page instead.
        ARouter.getInstance().build("/login/set_account").navigation(from);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        LoginExtKtKt.requireLogin(() -> {
            ran[0]++;
            return Unit.INSTANCE;
        });
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logged out, requireLogin opens the login page and does not run its block.
        assertEquals(0, ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling there is no further start, so each logged-out call started exactly one
        // activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        loggedIn(backend, newPhone(), "secret123");
        ARouter.getInstance().build("/login/set_account").navigation(from);
        assertEquals(SetAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        LoginExtKtKt.requireLogin(() -> {
            ran[0]++;
            return Unit.INSTANCE;
        });
        // Once logged in, the same route reaches its target and the block runs exactly once.
        assertEquals(1, ran[0]);
    }

    @Test
    public void loginClaimsTheAutoReceivableCoupons() throws Exception {
        Set<String> auto = new HashSet<>();
        for (JsonElement e : backend.seed.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            // The expected set is every seeded coupon whose autoDistributionState is 1.
            if (coupon.get("autoDistributionState").getAsInt() == 1) auto.add(coupon.get("couponNo").getAsString());
        }
        // An empty set would make containsAll pass trivially, so the seed must hold at least one
        // such coupon.
        assertFalse(auto.isEmpty());

        Backend.Member member = loggedIn(backend, newPhone(), "secret123");

        // Claiming happens after the login returns, so the test waits until the member's stored
        // coupons include every expected one.
        waitUntil("the coupons to be claimed", () -> couponNos(member).containsAll(auto));
    }

    /**
     * Collects the couponNo of each coupon in the member's store; a member with no coupons array
     * gives an empty set.
     */
    private static Set<String> couponNos(Backend.Member member) {
        Set<String> held = new HashSet<>();
        JsonArray coupons = member.store.getAsJsonArray("coupons");
        for (int i = 0; coupons != null && i < coupons.size(); i++) {
            held.add(coupons.get(i).getAsJsonObject().get("couponNo").getAsString());
        }
        return held;
    }
}
