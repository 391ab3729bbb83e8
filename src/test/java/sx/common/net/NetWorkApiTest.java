/*
 * Robolectric tests that send LoginViewModel and UnregisterViewModel requests to the test servers
 * and read the outcome from their LiveData through await. They cover a refusal carrying the
 * server's code and text, a dropped connection reported with code 0, and the token going out once
 * login succeeds.
 */
package sx.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;
import sx.common.bean.user.User;
import sx.common.util.AppCache;
import sx.kdd.com.TestServers;
import sx.login.vm.LoginViewModel;
import sx.login.vm.UnregisterViewModel;
import sx.net.bean.AppException;
import sx.net.bean.ResultState;

/** The app's requests reach the backend through NetWorkApi, and their outcome reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkApiTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.backend();
        // Empties the cached login state, so a token from an earlier test cannot make the first
        // unregister of the token test succeed.
        AppCache.INSTANCE.clear();
    }

    /** Runs the main looper until the request has delivered its result. */
    static <T> T await(LiveData<T> data) throws InterruptedException {
        // Up to 200 rounds of 10 ms: idleFor runs what was posted to the paused main looper and
        // the real sleep gives work off the main thread time; after about 2 s it returns null,
        // which the callers' casts turn into a NullPointerException.
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return data.getValue();
    }

    @Test
    public void aRefusedCallReachesTheCallerWithTheServersTextAndCode() throws Exception {
        backend.newMember("13800000001", "secret1");
        LoginViewModel login = new LoginViewModel();

        login.login("13800000001", "wrong-password");

        AppException error = ((ResultState.Error) await(login.getUserData())).getError();
        // 0 is the code of a failed connection, as the next test shows, so a refusal must carry
        // some other code.
        assertTrue(error.getCode() != 200 && error.getCode() != 0);
        assertEquals("密码错误", error.getMsg());
    }

    @Test
    public void aFailedConnectionReachesTheCallerAsAnErrorWithNoCode() throws Exception {
        TestServers.stop();
        try {
            LoginViewModel login = new LoginViewModel();
            login.login("13800000002", "secret2");

            AppException error = ((ResultState.Error) await(login.getUserData())).getError();
            // With the servers stopped there is no reply: code 0, no message, and the cause kept
            // as the throwable.
            assertEquals(0, error.getCode());
            assertNull(error.getMsg());
            assertNotNull(error.getThrowable());
        } finally {
            // Restarts the servers even when an assertion failed, so later tests still reach them.
            backend = TestServers.backend();
        }
    }

    @Test
    public void theTokenGoesWithEveryRequestOnceLoggedIn() throws Exception {
        backend.newMember("13800000003", "secret3");
        UnregisterViewModel before = new UnregisterViewModel();
        before.unregister();
        // With no token yet the request is refused with 401.
        assertEquals(401, ((ResultState.Error) await(before.getResultData())).getError().getCode());

        LoginViewModel login = new LoginViewModel();
        login.login("13800000003", "secret3");
        User user = (User) ((ResultState.Success<?>) await(login.getUserData())).getData();
        // onLoginSuccess stores the token in AppCache; the next unregister only succeeds if that
        // token goes with it.
        login.onLoginSuccess(user);
        assertEquals(user.getToken(), AppCache.INSTANCE.getToken());

        UnregisterViewModel after = new UnregisterViewModel();
        after.unregister();
        assertTrue(await(after.getResultData()) instanceof ResultState.Success);
        // The server side confirms it too: the member is gone.
        assertNull(backend.membersByPhone.get("13800000003"));
    }
}
