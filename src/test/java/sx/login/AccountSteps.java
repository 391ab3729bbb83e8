package sx.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.base.ext.ViewExtKt;
import backend.Backend;
import kotlin.Unit;
import sx.common.bean.user.User;
import sx.common.ext.RouterExtKtKt;
import sx.common.util.AppCache;
import sx.kdd.com.TestServers;
import sx.login.vm.LoginViewModel;

/** Shared steps of the account tests: the backend, SMS codes from its log, waiting, clicks and routes. */
final class AccountSteps {
    private static final Pattern SMS = Pattern.compile("SMS code for (\\d+): (\\d+)");
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicLong PHONES = new AtomicLong(ThreadLocalRandom.current().nextInt(90_000_000));
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static boolean listening;

    private AccountSteps() {
    }

    /** The backend stand-in, with its SMS log captured; the app starts logged out. */
    static synchronized Backend backend() throws IOException {
        Backend backend = TestServers.backend();
        if (!listening) {
            Backend.LOG.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    Matcher m = SMS.matcher(String.valueOf(record.getMessage()));
                    if (m.matches()) CODES.put(m.group(1), m.group(2));
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            listening = true;
        }
        AppCache.INSTANCE.clear();
        ViewExtKt.setLastTime(0L);
        pointARouterAtThisApplication();
        return backend;
    }

    /**
     * ARouter initialises once per JVM and keeps the first test's Application for navigations made
     * without a context; each Robolectric test has its own Application, so point it at this one.
     */
    private static void pointARouterAtThisApplication() {
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen as Android would and keeps it to be closed by {@link #closeAll()}. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /**
     * Leaves the app as the next test expects it: screens destroyed (the app counts its live activities),
     * the shared double-click window reset, logged out.
     */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) OPENED.get(i).close();
        OPENED.clear();
        ViewExtKt.setLastTime(0L);
        AppCache.INSTANCE.clear();
    }

    /** A phone number no other test uses. */
    static String newPhone() {
        return String.format("139%08d", PHONES.getAndIncrement());
    }

    /** A member on the backend, logged in in the app as a successful login leaves it. */
    static Backend.Member loggedIn(Backend backend, String phone, String password) {
        Backend.Member member = backend.newMember(phone, password);
        backend.login(member);
        new LoginViewModel().onLoginSuccess(Backend.GSON.fromJson(member.user, User.class));
        return member;
    }

    /** Idles the main looper (with short real pauses for the network) until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for: " + what);
    }

    /** The next activity the app starts (ARouter navigates through its interceptor thread). */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent ARouter builds for the route, through the app's own buildIntent. */
    static Intent route(String path, Consumer<Postcard> extras) {
        return RouterExtKtKt.buildIntent(RuntimeEnvironment.getApplication(), path, postcard -> {
            extras.accept(postcard);
            return Unit.INSTANCE;
        });
    }

    /** A user's tap: the view must be enabled; the app's shared double-click window is reset first. */
    static void tap(View view) {
        assertTrue("enabled: " + view.getResources().getResourceEntryName(view.getId()), view.isEnabled());
        ViewExtKt.setLastTime(0L);
        view.performClick();
    }

    /** The SMS code the backend logged for the phone. */
    static String smsCode(String phone) throws InterruptedException {
        waitUntil("an SMS code for " + phone, () -> CODES.containsKey(phone));
        return CODES.get(phone);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * On a code screen (ids et_phone, tv_request, et_captcha): types the phone, requests a code, checks
     * the countdown started on the request button, and types the code the backend sent.
     */
    static void enterPhoneAndCode(Activity screen, String phone) throws InterruptedException {
        TextView request = screen.findViewById(R.id.tv_request);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        CODES.remove(phone);
        tap(request);
        waitUntil("the countdown on the code button", () -> text(request).matches("\\d+"));
        assertFalse(request.isEnabled());
        ((EditText) screen.findViewById(R.id.et_captcha)).setText(smsCode(phone));
    }
}
