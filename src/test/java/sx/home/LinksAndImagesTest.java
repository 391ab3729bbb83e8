package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.assertNothingStarted;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.waitUntil;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.ModelLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import sx.common.LinkAppPage;
import sx.common.LinkType;
import sx.common.bean.MGlideUrl;
import sx.common.bean.requestBody.GoodsCoursesBody;
import sx.common.ext.ImageViewExtKtKt;
import sx.common.ext.LinkTypeExtKtKt;
import sx.common.ui.WebActivity;
import sx.common.vm.MainViewModel;
import sx.home.ui.course.CourseDetailActivity;
import sx.home.ui.course.CoursesActivity;
import sx.home.ui.snapUp.SnapUpActivity;

/** Link routing by type (openLink / canOpen) and image loading through the app's Glide setup. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndImagesTest {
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
    public void linksOpenTheScreenOfTheirTypeAndOnlyWhenTheyCan() throws Exception {
        open(FragmentActivity.class, new Intent());
        MainViewModel main = new MainViewModel();
        // The list order gives the expected tab number: CLASSIFY is 1, STUDY 2, MINE 3, each
        // checked as its index plus one.
        List<LinkAppPage> tabs = Arrays.asList(LinkAppPage.CLASSIFY, LinkAppPage.STUDY, LinkAppPage.MINE);
        for (LinkAppPage tab : tabs) {
            // App-page tabs need a MainViewModel to switch, so canOpen with a null one must be
            // false.
            assertFalse(tab + " without the main screen", LinkTypeExtKtKt.canOpen(LinkType.APP_PAGE, tab, null, null, null));
            assertTrue(LinkTypeExtKtKt.canOpen(LinkType.APP_PAGE, tab, null, null, main));
            follow(LinkType.APP_PAGE, tab, null, null, null, main);
            assertEquals(tab + " is tab " + (tabs.indexOf(tab) + 1), Integer.valueOf(tabs.indexOf(tab) + 1), main.getCurrentItem().getValue());
        }
        // SNAP_UP opens its own screen rather than a tab, so it can be opened without a main view
        // model.
        assertTrue(LinkTypeExtKtKt.canOpen(LinkType.APP_PAGE, LinkAppPage.SNAP_UP, null, null, null));
        follow(LinkType.APP_PAGE, LinkAppPage.SNAP_UP, null, null, null, null);
        nextStarted(SnapUpActivity.class);

        // With null labels the course list still opens, and its params carry an empty label list,
        // meaning all courses.
        follow(LinkType.COURSE_LIST, LinkAppPage.MSG, null, null, null, null);
        GoodsCoursesBody params = nextStarted(CoursesActivity.class).getParcelableExtra("params");
        assertEquals("no labels: all courses", Arrays.asList(), params.getLabelIdList());

        // An empty course number cannot be opened, and following the link must start no screen.
        assertFalse(LinkTypeExtKtKt.canOpen(LinkType.COURSE_DETAIL, LinkAppPage.MSG, null, "", null));
        follow(LinkType.COURSE_DETAIL, LinkAppPage.MSG, null, null, "", null);
        assertNothingStarted();
        assertTrue(LinkTypeExtKtKt.canOpen(LinkType.COURSE_DETAIL, LinkAppPage.MSG, null, "KC1001", null));
        follow(LinkType.COURSE_DETAIL, LinkAppPage.MSG, null, null, "KC1001", null);
        assertEquals("KC1001", nextStarted(CourseDetailActivity.class).getStringExtra("course_no"));

        // For URL links the third canOpen argument is the page address, so a null one cannot be
        // opened.
        assertFalse(LinkTypeExtKtKt.canOpen(LinkType.URL, LinkAppPage.MSG, null, null, null));
        follow(LinkType.URL, LinkAppPage.MSG, null, null, null, null);
        assertNothingStarted();
        String page = backend.baseUrl() + "activity.html";
        assertTrue(LinkTypeExtKtKt.canOpen(LinkType.URL, LinkAppPage.MSG, page, null, null));
        follow(LinkType.URL, LinkAppPage.MSG, null, page, null, null);
        Intent web = nextStarted(WebActivity.class);
        // WebActivity receives both the address and the fixed title that follow always passes.
        assertEquals(Arrays.asList(page, "新人专享"), Arrays.asList(web.getStringExtra("url"), web.getStringExtra("title")));
    }

    @Test
    public void loadImageShowsThePlaceholderThenThePictureThroughTheAppsGlideModule() throws Exception {
        FragmentActivity screen = open(FragmentActivity.class, new Intent());
        FrameLayout container = new FrameLayout(screen);
        screen.setContentView(container);
        ImageView picture = new ImageView(screen);
        container.addView(picture, new FrameLayout.LayoutParams(120, 80));
        String url = backend.baseUrl() + "oss/" + upload(12, 8);
        // Asks Glide's registry for the loaders of an MGlideUrl; the app's module must have
        // registered the OkHttp one.
        List<ModelLoader<MGlideUrl, ?>> loaders = Glide.get(screen).getRegistry().getModelLoaders(new MGlideUrl(url));
        assertTrue("the app's module puts OkHttp behind URLs: " + loaders,
                loaders.stream().anyMatch(OkHttpUrlLoader.class::isInstance));

        ImageViewExtKtKt.loadImage(picture, url, 0, 0, null, null);

        // The placeholder is read right after loadImage returns, before any network answer
        // arrives.
        Drawable placeholder = picture.getDrawable();
        assertNotNull("the placeholder at once", placeholder);
        // The uploaded image is 12 by 8, so 12 * 2 = 24 equals 8 * 3 = 24; comparing the ratio
        // rather than the exact size still passes if the bitmap is scaled.
        waitUntil("the picture", () -> picture.getDrawable() != placeholder && picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() * 2 == ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() * 3);
    }

    /**
     * Clears earlier started screens first, so nextStarted and assertNothingStarted see only what
     * this link started.
     */
    private static void follow(LinkType type, LinkAppPage page, List<Integer> labels, String url, String courseNo, MainViewModel main) {
        HomeSteps.forgetStarted();
        LinkTypeExtKtKt.openLink(type, page, labels, url, "新人专享", courseNo, main);
    }

    /** Stores a width x height PNG on the backend's file store; returns its key. */
    private String upload(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // A random key keeps each upload apart from files stored by other tests.
        String key = "k4-" + UUID.randomUUID() + ".png";
        HttpURLConnection put = (HttpURLConnection) new URL(backend.baseUrl() + "oss/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // A status other than 200 means nothing was stored, and the image test would wait until it
        // times out.
        assertEquals(200, put.getResponseCode());
        put.disconnect();
        return key;
    }
}
