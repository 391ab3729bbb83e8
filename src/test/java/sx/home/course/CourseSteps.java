/*
 * Helper steps for the course page tests: opening the course page through its route, swapping the
 * shared WeChat API for a recording proxy, catching routes ARouter cannot resolve, and finding
 * items or dialog lists by item type. Each step that changes shared state, whether WeChatApi's api
 * or ARouter's Warehouse maps, registers its restore with HomeSteps.undoLater. The lookup helpers
 * read adapter items through HomeSteps.items, and dialogList polls through HomeSteps.waitUntil
 * until the wanted list exists.
 */
package sx.home.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.undoLater;
import static sx.home.HomeSteps.waitUntil;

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

/** Steps for the course page tests (beside sx.home.HomeSteps). HomeSteps.closeAll() undoes all. */
public final class CourseSteps {

    private CourseSteps() {
    }

    /** Opens the course page as ARouter would for /home/course_detail with course_no. */
    public static CourseDetailActivity openCourse(String courseNo) throws InterruptedException {
        // Builds the intent through the app's router extension; the lambda adds the course number
        // and returns Unit as a Kotlin function must.
        Intent intent = RouterExtKtKt.buildIntent(RuntimeEnvironment.getApplication(), "/home/course_detail", p -> {
            p.withString("course_no", courseNo);
            return Unit.INSTANCE;
        });
        // Fails early if the route does not resolve to the course page.
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        CourseDetailActivity page = open(CourseDetailActivity.class, intent);
        RecyclerView list = page.findViewById(sx.home.R.id.recycler_view);
        View buy = page.findViewById(sx.home.R.id.tv_buy);
        try {
            // Loaded means both the buy button is visible and the list has items.
            waitUntil("the course loaded", () -> buy.isShown() && !items(list).isEmpty());
        } catch (AssertionError e) {
            // On timeout the message adds the view model's course data to show how far loading
            // got.
            throw new AssertionError(e.getMessage() + " state=" + page.getViewModel().getCourseInfoData().getValue(), e);
        }
        return page;
    }

    /**
     * Stands in for an installed WeChat: the app's shared IWXAPI is replaced by one that says WeChat is
     * installed and records each request sent; the former one is put back at {@link #closeAll()}.
     */
    static List<BaseReq> fakeWeChat() {
        List<BaseReq> sent = new CopyOnWriteArrayList<>();
        // Every IWXAPI call goes through this handler, so method names decide the answers.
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
                            // Identity hash and identity equals keep the proxy usable in maps and
                            // comparisons.
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        // Primitive return types get false or 0 because returning null for a
                        // primitive from a proxy handler throws NullPointerException.
                        default:
                            Class<?> r = method.getReturnType();
                            if (r == boolean.class) return false;
                            if (r == int.class) return 0;
                            return null;
                    }
                });
        // The current api is kept so the undo can put it back.
        IWXAPI former = WeChatApi.Companion.getApi();
        WeChatApi.Companion.setApi(fake);
        undoLater(() -> WeChatApi.Companion.setApi(former));
        return sent;
    }

    /**
     * Routes ARouter cannot find (not built into this app) reach this list, through a DegradeService
     * registered in ARouter's warehouse until {@link #closeAll()}.
     */
    @SuppressWarnings("unchecked")
    public static List<Postcard> lostRoutes() {
        try {
            // The Warehouse maps are private statics, so they are reached by reflection.
            Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
            Map<String, RouteMeta> routes = (Map<String, RouteMeta>) staticField(warehouse, "routes");
            Map<String, RouteMeta> index = (Map<String, RouteMeta>) staticField(warehouse, "providersIndex");
            Map<Class<?>, IProvider> providers = (Map<Class<?>, IProvider>) staticField(warehouse, "providers");
            RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, LostRoutes.class, LostRoutes.PATH, "coursetest", null, -1, Integer.MIN_VALUE);
            // Cleared first so postcards left from an earlier test do not show up.
            LostRoutes.LOST.clear();
            routes.put(LostRoutes.PATH, meta);
            // Keyed by the DegradeService interface name, so a lookup of that service by type
            // finds this route.
            index.put(DegradeService.class.getName(), meta);
            undoLater(() -> {
                index.remove(DegradeService.class.getName());
                routes.remove(LostRoutes.PATH);
                // Any instance created and cached under this class is dropped as well, so a later
                // test starts fresh.
                providers.remove(LostRoutes.class);
                LostRoutes.LOST.clear();
            });
            return LostRoutes.LOST;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a static field, whatever its access, by making it accessible first.
     */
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

    /**
     * First adapter position holding an item of the type, or -1 when none does.
     */
    static int indexOf(RecyclerView list, Class<?> type) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) if (type.isInstance(items.get(i))) return i;
        return -1;
    }

    /** The list in a shown dialog holding an item of the type, once there is one. */
    static RecyclerView dialogList(Class<?> holding) throws InterruptedException {
        // One-element array so the lambda can hand the found list back.
        RecyclerView[] found = new RecyclerView[1];
        waitUntil("a dialog listing " + holding.getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Skips dialogs that are already dismissed or have no window yet.
                if (!d.isShowing() || d.getWindow() == null) continue;
                RecyclerView list = findList(d.getWindow().getDecorView());
                // A list counts only once it holds an item of the type, so the wait also covers
                // the dialog's data loading.
                if (list != null && indexOf(list, holding) >= 0) {
                    found[0] = list;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null.
     */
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

}
