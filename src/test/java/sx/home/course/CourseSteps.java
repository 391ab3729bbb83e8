package sx.home.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.drakeet.multitype.MultiTypeAdapter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.base.ext.ViewExtKt;
import app.wechat.WeChatApi;
import backend.Backend;
import kotlin.Unit;
import sx.common.bean.user.User;
import sx.common.ext.RouterExtKtKt;
import sx.common.util.AppCache;
import sx.home.ui.course.CourseDetailActivity;
import sx.kdd.com.TestServers;

/** Steps for the course page tests (as sx.home.HomeSteps, which is package-private there). {@link #closeAll()} undoes all. */
final class CourseSteps {
    static final String API = "51kdd/app/";
    private static final AtomicLong PHONES = new AtomicLong(ThreadLocalRandom.current().nextInt(90_000_000));
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static final List<Runnable> UNDO = new ArrayList<>();

    private CourseSteps() {
    }

    /** The backend stand-in; the app starts logged out. */
    static Backend backend() throws IOException {
        Backend backend = TestServers.backend();
        AppCache.INSTANCE.clear();
        ViewExtKt.setLastTime(0L);
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return backend;
    }

    static void closeAll() {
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
    }

    static void undoLater(Runnable undo) {
        UNDO.add(undo);
    }

    /** A new member whose session the app holds. */
    static Backend.Member member(Backend backend) {
        Backend.Member member = backend.newMember(String.format("138%08d", PHONES.getAndIncrement()), "secret123");
        backend.login(member);
        AppCache.INSTANCE.saveUser(Backend.GSON.fromJson(member.user, User.class));
        return member;
    }

    /** Keeps every call the backend answers on this route until {@link #closeAll()}. */
    @SuppressWarnings("unchecked")
    static List<Backend.Call> record(Backend backend, String method, String path) {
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

    /** Opens the course page as ARouter would for /home/course_detail with course_no. */
    static CourseDetailActivity openCourse(String courseNo) throws InterruptedException {
        Intent intent = RouterExtKtKt.buildIntent(RuntimeEnvironment.getApplication(), "/home/course_detail", p -> {
            p.withString("course_no", courseNo);
            return Unit.INSTANCE;
        });
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent);
        OPENED.add(controller);
        CourseDetailActivity page = controller.setup().get();
        RecyclerView list = page.findViewById(sx.home.R.id.recycler_view);
        View buy = page.findViewById(sx.home.R.id.tv_buy);
        try {
            waitUntil("the course loaded", () -> buy.isShown() && !items(list).isEmpty());
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " state=" + page.getViewModel().getCourseInfoData().getValue(), e);
        }
        return page;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The user leaves the screen (back): paused, stopped, destroyed. */
    static void leave(Activity activity) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
                OPENED.remove(c);
                return;
            }
        }
        fail("not opened: " + activity);
    }

    /**
     * Stands in for an installed WeChat: the app's shared IWXAPI is replaced by one that says WeChat is
     * installed and records each request sent; the former one is put back at {@link #closeAll()}.
     */
    static List<BaseReq> fakeWeChat() {
        List<BaseReq> sent = new CopyOnWriteArrayList<>();
        IWXAPI fake = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        case "isWXAppInstalled":
                        case "registerApp":
                            return true;
                        case "toString":
                            return "fake IWXAPI";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            Class<?> r = method.getReturnType();
                            if (r == boolean.class) return false;
                            if (r == int.class) return 0;
                            return null;
                    }
                });
        IWXAPI former = WeChatApi.Companion.getApi();
        WeChatApi.Companion.setApi(fake);
        UNDO.add(() -> WeChatApi.Companion.setApi(former));
        return sent;
    }

    /**
     * Routes ARouter cannot find (not built into this app) reach this list, through a DegradeService
     * registered in ARouter's warehouse until {@link #closeAll()}.
     */
    @SuppressWarnings("unchecked")
    static List<Postcard> lostRoutes() {
        try {
            Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
            Map<String, RouteMeta> routes = (Map<String, RouteMeta>) staticField(warehouse, "routes");
            Map<String, RouteMeta> index = (Map<String, RouteMeta>) staticField(warehouse, "providersIndex");
            Map<Class<?>, IProvider> providers = (Map<Class<?>, IProvider>) staticField(warehouse, "providers");
            RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, LostRoutes.class, LostRoutes.PATH, "coursetest", null, -1, Integer.MIN_VALUE);
            LostRoutes.LOST.clear();
            routes.put(LostRoutes.PATH, meta);
            index.put(DegradeService.class.getName(), meta);
            UNDO.add(() -> {
                index.remove(DegradeService.class.getName());
                routes.remove(LostRoutes.PATH);
                providers.remove(LostRoutes.class);
                LostRoutes.LOST.clear();
            });
            return LostRoutes.LOST;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object staticField(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** ARouter's lost-route callback (instantiated by ARouter). */
    public static final class LostRoutes implements DegradeService {
        static final String PATH = "/coursetest/lost_routes";
        static final List<Postcard> LOST = new CopyOnWriteArrayList<>();

        @Override
        public void onLost(android.content.Context context, Postcard postcard) {
            LOST.add(postcard);
        }

        @Override
        public void init(android.content.Context context) {
        }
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

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void forgetStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return intent;
    }

    static void assertNothingStarted() throws InterruptedException {
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("started " + next, next == null);
    }

    /** A user's tap; the app's shared double-click window is reset first. */
    static void tap(View view) {
        assertTrue("shown: " + view, view.isShown());
        ViewExtKt.setLastTime(0L);
        view.performClick();
    }

    static List<Object> items(RecyclerView list) {
        if (list.getAdapter() == null) return new ArrayList<>();
        return new ArrayList<>(((MultiTypeAdapter) list.getAdapter()).getItems());
    }

    static int indexOf(RecyclerView list, Class<?> type) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) if (type.isInstance(items.get(i))) return i;
        return -1;
    }

    /** The row view of the item at the position (laid out), once it is. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        View[] row = new View[1];
        waitUntil("row " + position, () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && (row[0] = holder.itemView) != null;
        });
        return row[0];
    }

    /** The list in a shown dialog holding an item of the type, once there is one. */
    static RecyclerView dialogList(Class<?> holding) throws InterruptedException {
        RecyclerView[] found = new RecyclerView[1];
        waitUntil("a dialog listing " + holding.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing() || d.getWindow() == null) continue;
                RecyclerView list = findList(d.getWindow().getDecorView());
                if (list != null && indexOf(list, holding) >= 0) {
                    found[0] = list;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) view).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static List<String> texts(View root) {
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

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
