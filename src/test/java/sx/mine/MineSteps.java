package sx.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import sx.common.bean.user.User;
import sx.login.vm.LoginViewModel;
import sx.mine.adapter.MineItemBinder;
import sx.mine.adapter.SettingItemViewBinder;

/** Steps of the mine tests, beside sx.home.HomeSteps (whose closeAll() undoes both). */
public final class MineSteps {
    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 90_000_000);

    private MineSteps() {
    }

    /** A new member logged in as the login screen's success path leaves it (login event, push id, coupons). */
    static Backend.Member loggedIn(Backend backend) {
        Backend.Member member = backend.newMember(String.format("136%08d", PHONES.getAndIncrement()), "secret123");
        backend.login(member);
        new LoginViewModel().onLoginSuccess(Backend.GSON.fromJson(member.user, User.class));
        return member;
    }

    /** The position of the menu or settings row with this title. */
    static int position(RecyclerView list, String title) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof SettingItemViewBinder.SettingItem && title.equals(((SettingItemViewBinder.SettingItem) o).getTitle())
                    || o instanceof MineItemBinder.Data && title.equals(((MineItemBinder.Data) o).getName())) return i;
        }
        throw new AssertionError("no row " + title + " in " + items);
    }

    /** The decor view of the showing dialog that shows this text, once there is one. */
    public static View dialog(String text) throws InterruptedException {
        View[] found = new View[1];
        waitUntil("a dialog showing " + text, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d.getWindow().getDecorView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Picks a picture as a user would: the picker's add slot, "从相册选择", the document picker's answer,
     * then the crop screen's answer (it writes the cropped picture where the app asked). Returns its bytes.
     */
    static byte[] pickImage(Activity screen, RecyclerView picker) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(row(picker, picker.getAdapter().getItemCount() - 1).findViewById(R.id.iv_photo));
        tap(textView(dialog("从相册选择"), "从相册选择"));
        ShadowActivity shadow = shadowOf(screen);
        Intent document = resultRequest(shadow);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.getAction());
        shadow.receiveResult(document, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        Intent crop = resultRequest(shadow);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        byte[] picture = ("cropped picture " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(output.getPath()).toPath(), picture);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return picture;
    }

    private static Intent resultRequest(ShadowActivity shadow) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("a screen started for a result", () -> {
            ShadowActivity.IntentForResult r = shadow.getNextStartedActivityForResult();
            return r != null && (next[0] = r.intent) != null;
        });
        return next[0];
    }

    /** A plain HTTP exchange with the backend stand-in (as the member when a token is given); the answer's bytes. */
    static byte[] http(String method, String url, String token, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(url, 200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }
}
