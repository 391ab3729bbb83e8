package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.drakeet.multitype.MultiTypeAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.base.ext.ViewExtKt;
import backend.Backend;
import kotlin.Unit;
import sx.common.bean.goods.GoodsCourse;
import sx.common.bean.user.User;
import sx.common.ext.RouterExtKtKt;
import sx.common.util.AppCache;
import sx.kdd.com.TestServers;
import sx.main.ui.MainActivity;
import sx.main.ui.SplashActivity;

/**
 * Shared steps of the home tests: the backend, a member, hosting screens and tab fragments, waiting
 * (bounded), taps, routes, and what the backend was asked. {@link #closeAll()} undoes all of it.
 */
public final class HomeSteps {
    public static final String API = "51kdd/app/";
    private static final AtomicLong PHONES = new AtomicLong(ThreadLocalRandom.current().nextInt(90_000_000));
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static final List<Runnable> UNDO = new ArrayList<>();

    private HomeSteps() {
    }

    /** The backend stand-in; the app starts logged out with no search history. */
    public static Backend backend() throws IOException {
        Backend backend = TestServers.backend();
        AppCache.INSTANCE.clear();
        AppCache.INSTANCE.setHistorySearch(null);
        ViewExtKt.setLastTime(0L);
        pointARouterAtThisApplication();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return backend;
    }

    /** ARouter initialises once per JVM; each Robolectric test has its own Application. */
    private static void pointARouterAtThisApplication() {
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Screens destroyed, backend routes and data restored, click clock reset, logged out, no history. */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).close();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        }
        OPENED.clear();
        for (int i = UNDO.size() - 1; i >= 0; i--) UNDO.get(i).run();
        UNDO.clear();
        ViewExtKt.setLastTime(0L);
        AppCache.INSTANCE.clear();
        AppCache.INSTANCE.setHistorySearch(null);
    }

    /** Runs at {@link #closeAll()}, for a test that changed shared backend data. */
    public static void undoLater(Runnable undo) {
        UNDO.add(undo);
    }

    /**
     * A new member whose session the app holds, as after a restart with a stored login (the login
     * screen's success path would also receive the coupons marked for automatic distribution, see
     * AppViewModel.receiverCoupons).
     */
    public static Backend.Member member(Backend backend) {
        Backend.Member member = backend.newMember(String.format("137%08d", PHONES.getAndIncrement()), "secret123");
        backend.login(member);
        AppCache.INSTANCE.saveUser(Backend.GSON.fromJson(member.user, User.class));
        return member;
    }

    /**
     * Keeps every call the backend answers on this route (e.g. "POST", "course/courseList") until
     * {@link #closeAll()}, which puts the route's own handler back.
     */
    @SuppressWarnings("unchecked")
    public static List<Backend.Call> record(Backend backend, String method, String path) {
        try {
            Field field = Backend.class.getDeclaredField("routes");
            field.setAccessible(true);
            Backend.Handler original = ((Map<String, Backend.Handler>) field.get(backend)).get(method + " " + API + path);
            if (original == null) throw new AssertionError("no route " + method + " " + path);
            List<Backend.Call> calls = new CopyOnWriteArrayList<>();
            backend.route(method, API + path, call -> {
                calls.add(call);
                return original.handle(call);
            });
            UNDO.add(() -> backend.route(method, API + path, original));
            return calls;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the screen (back): paused, stopped, destroyed. */
    public static void leave(Activity activity) {
        ActivityController<?> c = opened(activity);
        c.pause().stop().destroy();
        OPENED.remove(c);
    }

    /** The user goes to another app and comes back to the screen: paused, stopped, restarted, resumed. */
    public static void comeBack(Activity activity) {
        opened(activity).pause().stop().restart().start().resume();
    }

    private static ActivityController<?> opened(Activity activity) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == activity) return c;
        }
        throw new AssertionError("not opened: " + activity);
    }

    /** The app started from the launcher after its first run: the splash, then the main screen it opens. */
    public static MainActivity launch() throws InterruptedException {
        AppCache.INSTANCE.setFirst(false);
        Application app = RuntimeEnvironment.getApplication();
        open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return open(MainActivity.class, nextStarted(MainActivity.class));
    }

    /** Opens the screen as Android would; closed by {@link #closeAll()}. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The intent ARouter builds for the route, through the app's own buildIntent. */
    public static Intent route(String path, Consumer<Postcard> extras) {
        return RouterExtKtKt.buildIntent(RuntimeEnvironment.getApplication(), path, postcard -> {
            extras.accept(postcard);
            return Unit.INSTANCE;
        });
    }

    /** Hosts the fragment a route gives, as the main screen hosts its tabs, in a plain FragmentActivity. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F hostRoute(String path) {
        F fragment = (F) RouterExtKtKt.navigateToFragment(path, null);
        FragmentActivity activity = open(FragmentActivity.class, new Intent());
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return fragment;
    }

    /** The resumed child fragment of the type (a pager's current page), once there is one. */
    public static <F extends Fragment> F resumed(FragmentManager manager, Class<F> type) throws InterruptedException {
        waitUntil("a resumed " + type.getSimpleName(), () -> current(manager, type) != null);
        return current(manager, type);
    }

    /** The resumed child fragment of the type with a view, or null. */
    static <F extends Fragment> F current(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** Idles the main looper (with short real pauses for the network) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for: " + what);
    }

    /** Lets pending work settle (network answers, delayed posts) without a condition. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Forgets screens started so far, so {@link #nextStarted()} sees only the next one. */
    public static void forgetStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The next screen the app starts (ARouter navigates through its interceptor thread). */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen started, checked to be of the type. */
    public static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Asserts that no screen was started (after letting pending navigation run). */
    public static void assertNothingStarted() throws InterruptedException {
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("started " + next, next == null);
    }

    /** A user's tap; the app's shared double-click window is reset first. */
    public static void tap(View view) {
        assertTrue("shown: " + view, view.isShown());
        ViewExtKt.setLastTime(0L);
        view.performClick();
    }

    /** The items the list's adapter shows (none before it has one). */
    public static List<Object> items(RecyclerView list) {
        if (list.getAdapter() == null) return new ArrayList<>();
        return ((MultiTypeAdapter) list.getAdapter()).getItems().stream().collect(Collectors.toList());
    }

    /** The course numbers the list shows, in order. */
    public static List<String> courses(RecyclerView list) {
        return items(list).stream().filter(GoodsCourse.class::isInstance)
                .map(c -> ((GoodsCourse) c).getCourseNo()).collect(Collectors.toList());
    }

    /** The row view of the item at the position (laid out), once it is. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        View[] row = new View[1];
        waitUntil("row " + position, () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && (row[0] = holder.itemView) != null;
        });
        return row[0];
    }

    /** The row view of the item at the position if it is laid out now, else null. */
    public static View shownRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The shown text view under the view with exactly this text. */
    public static TextView textView(View root, String text) {
        TextView found = find(root, text);
        if (found == null) fail("no shown text \"" + text + "\" in " + texts(root));
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
