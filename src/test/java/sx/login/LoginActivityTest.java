/*
 * Tests the login page: password login behind the consent dialog, the form's validity rules, its
 * agreement links, and the debug-only long press that stores test-environment settings. Each test
 * sets the AppCache values the page reads on opening (last account, consent flag) before opening
 * it. Results are checked against the backend's members, its seed fixture, AppCache, MMKV, toasts
 * and the activities started. tapText sends real touch events so a link inside laid-out text is
 * hit. The privacy test instead calls the span's onClick directly.
 */
package sx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.login.AccountSteps.nextStarted;
import static sx.login.AccountSteps.newPhone;
import static sx.login.AccountSteps.open;
import static sx.login.AccountSteps.route;
import static sx.login.AccountSteps.tap;
import static sx.login.AccountSteps.text;
import static sx.login.AccountSteps.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.common.Agreement;
import sx.common.AppGlobal;
import sx.common.base.BaseApp;
import sx.common.net.NetWorkApi;
import sx.common.util.AppCache;
import sx.login.ui.AgreementActivity;
import sx.login.ui.LoginActivity;

/** Password login, its form rules, reading an agreement from the login page, the environment switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountSteps.backend();
    }

    @After
    public void tearDown() {
        AccountSteps.closeAll();
    }

    private static LoginActivity openLogin() {
        return open(LoginActivity.class, route("/login/login", p -> { })).get();
    }

    /**
     * Replaces the field's whole text, which re-runs the page's validation each time.
     */
    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** A finger tap on the text where the view lays it out. */
    private static void tapText(TextView view, String text) {
        // Idling lets the view be measured and laid out; before that getLayout returns null and no
        // coordinates can be computed.
        shadowOf(Looper.getMainLooper()).idle();
        // Aiming one character past the start of the match keeps the tap inside the link rather
        // than on its edge.
        int at = view.getText().toString().indexOf(text) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // Layout positions are relative to the text area, so the view's padding is added to get
        // view coordinates; y is the middle of the character's line.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A press and a release at the same point, 50 ms apart, read as a tap to the view's touch
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out with real widths, so a tap can hit a link
    public void passwordLoginAsksConsentThenLogsInAndCloses() throws Exception {
        String phone = newPhone();
        backend.newMember(phone, "secret123");
        // A stored last account must prefill the account field, as checked just below.
        AppCache.INSTANCE.setLastAccount(phone);
        // Without consent, the first login tap shows the consent dialog instead of logging in.
        AppCache.INSTANCE.setAgreementPassedForLogin(false);
        LoginActivity login = openLogin();
        assertEquals(phone, text(login.findViewById(R.id.et_account)));
        type(login, R.id.et_psw, "secret123");

        tap(login.findViewById(R.id.tv_login));
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(AppCache.isLoggedIn());
        // The service-agreement link inside the dialog must start the agreement screen for
        // Agreement.SERVICE.
        tapText(consent.findViewById(R.id.tv_content), "《用户协议》");
        assertEquals(Agreement.SERVICE, nextStarted().getSerializableExtra("agreement"));
        // Confirming ticks the page's checkbox and stores the consent flag, so the second tap logs
        // in.
        tap(consent.findViewById(R.id.tv_confirm));
        assertTrue(((CheckBox) login.findViewById(R.id.cb_pass)).isChecked());
        assertTrue(AppCache.INSTANCE.isAgreementPassedForLogin());

        tap(login.findViewById(R.id.tv_login));
        waitUntil("the login page to close", login::isFinishing);
        assertTrue(AppCache.isLoggedIn());
        assertEquals(backend.membersByPhone.get(phone).token, AppCache.INSTANCE.getToken());
        // A login must publish 1 on the global user event, which SessionTest shows is cleared
        // again by logging out.
        assertEquals(Integer.valueOf(1), AppGlobal.getViewModel().getUserEvent().getValue());
        assertEquals(phone, AppCache.INSTANCE.getLastAccount());
    }

    @Test
    public void formEnablesButtonsOnlyForValidInputAndConsentAndShowsServerErrors() throws Exception {
        String phone = newPhone();
        backend.newMember(phone, "secret123");
        // With no last account the account field starts empty, so only the typed values matter.
        AppCache.INSTANCE.setLastAccount(null);
        AppCache.INSTANCE.setAgreementPassedForLogin(false);
        LoginActivity login = openLogin();
        View loginButton = login.findViewById(R.id.tv_login);

        // The password is valid from the start (seven characters), so each check below turns on
        // one field at a time.
        type(login, R.id.et_psw, "secret1");
        type(login, R.id.et_account, "1381234567");
        assertFalse("10 digits", loginButton.isEnabled());
        type(login, R.id.et_account, "12812345678");
        // Eleven digits starting with 12 are still refused, so the account rule checks more than
        // the length.
        assertFalse("prefix 12", loginButton.isEnabled());
        type(login, R.id.et_account, phone);
        assertTrue(loginButton.isEnabled());
        type(login, R.id.et_psw, "12345");
        assertFalse("5 characters", loginButton.isEnabled());
        type(login, R.id.et_psw, "123456789012345678901");
        // Six and twenty-one characters bracket the accepted password lengths: five and twenty-one
        // fail, six ("wrong1") passes.
        assertFalse("21 characters", loginButton.isEnabled());
        type(login, R.id.et_psw, "wrong1");
        assertTrue(loginButton.isEnabled());

        // These three buttons follow the consent checkbox. The login button does not, since it was
        // enabled above while the box was unticked.
        int[] gated = {R.id.tv_register, R.id.tv_code_login, R.id.tv_wx_login};
        for (int id : gated) assertFalse(login.findViewById(id).isEnabled());
        ((CheckBox) login.findViewById(R.id.cb_pass)).setChecked(true);
        for (int id : gated) assertTrue(login.findViewById(id).isEnabled());

        tap(loginButton);
        TextView error = login.findViewById(R.id.tv_error);
        // A wrong password comes back as a server error shown on the page, which stays open and
        // logged out.
        waitUntil("the server's error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("密码错误", text(error));
        assertFalse(AppCache.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePrivacyPolicyFromTheServer() throws Exception {
        LoginActivity login = openLogin();
        Spanned links = (Spanned) ((TextView) login.findViewById(R.id.tv_agreement)).getText();
        // Calling the span's onClick directly needs no layout, unlike tapText. The span is picked
        // by the exact text it covers.
        for (ClickableSpan span : links.getSpans(0, links.length(), ClickableSpan.class)) {
            String target = links.subSequence(links.getSpanStart(span), links.getSpanEnd(span)).toString();
            if (target.equals("《隐私政策》")) span.onClick(login.findViewById(R.id.tv_agreement));
        }

        Intent intent = nextStarted();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Agreement.PRIVACY, intent.getSerializableExtra("agreement"));
        AgreementActivity agreement = open(AgreementActivity.class, intent).get();
        TextView content = agreement.findViewById(R.id.tv_content);
        // The agreement text is fetched from the backend after the screen opens.
        waitUntil("the agreement text", () -> content.getText().length() > 0);
        String expected = null;
        // The expected text is the seed fixture's privacy entry, matched by name.
        for (JsonElement e : backend.seed.getAsJsonArray("agreements")) {
            if (e.getAsJsonObject().get("agreementName").getAsString().equals("隐私政策")) {
                expected = e.getAsJsonObject().get("agreementContent").getAsString();
            }
        }
        // The screen renders the agreement as HTML, so the comparison is against Html.fromHtml's
        // plain text.
        assertEquals(Html.fromHtml(expected, 0).toString(), text(content));
    }

    @Test
    public void longPressOnLogoInDebugModeStoresTheTestEnvironment() throws Exception {
        String inUse = NetWorkApi.Companion.getBaseUrl();
        // If the running URL were already the test one, storing it would prove nothing.
        assertNotEquals(BaseApp.Companion.getTestBaseUrl(), inUse);
        MMKV mmkv = AppCache.getMmkv();
        // The debug flag is process-wide, so it is saved here and restored in finally.
        boolean debug = BaseApp.Companion.isDebugMode();
        try {
            BaseApp.Companion.setDebugMode(false);
            // Without debug mode the long press is not consumed and nothing is written to MMKV.
            assertFalse(openLogin().findViewById(R.id.iv_launcher).performLongClick());
            assertNull(mmkv.decodeString("base_url"));

            BaseApp.Companion.setDebugMode(true);
            assertTrue(openLogin().findViewById(R.id.iv_launcher).performLongClick());
            assertEquals(BaseApp.Companion.getTestBaseUrl(), mmkv.decodeString("base_url"));
            assertEquals(BaseApp.Companion.getTestImSocketUrl(), mmkv.decodeString("im_socket_url"));
            assertEquals(BaseApp.Companion.getTestLiveAppId(), mmkv.decodeString("live_app_id"));
            assertEquals("切换为测试环境,重启生效", ShadowToast.getTextOfLatestToast());
        } finally {
            BaseApp.Companion.setDebugMode(debug);
            // Clears the three stored values so the override asserted above does not carry into
            // other tests.
            AppCache.INSTANCE.setBaseUrl(null);
            AppCache.INSTANCE.setImSocketUrl(null);
            AppCache.INSTANCE.setLiveAppId(null);
        }
    }
}
