package sx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sx.login.AccountSteps.enterPhoneAndCode;
import static sx.login.AccountSteps.nextStarted;
import static sx.login.AccountSteps.loggedIn;
import static sx.login.AccountSteps.newPhone;
import static sx.login.AccountSteps.open;
import static sx.login.AccountSteps.route;
import static sx.login.AccountSteps.tap;
import static sx.login.AccountSteps.text;
import static sx.login.AccountSteps.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.common.Agreement;
import sx.common.ext.RouterExtKtKt;
import sx.common.util.AppCache;
import sx.login.ui.AgreementActivity;
import sx.login.ui.LoginActivity;
import sx.login.ui.ResetPasswordActivity;
import sx.login.ui.SetAccountActivity;
import sx.login.ui.UnregisterActivity;

/** Change password, change phone, unregister: the screens of a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Taken in setUp, and AccountSteps clears the app's login each time.
     */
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
    public void changePasswordSavesItAndLogsOut() throws Exception {
        String phone = newPhone();
        // The member exists on the backend and the app holds its login, as a successful login
        // would leave it.
        loggedIn(backend, phone, "oldpass1");
        // is_force is set, so the screen must show its notice view.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class,
                route("/login/reset_psw", p -> p.withBoolean("is_force", true))).get();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.tv_notice).getVisibility());

        ((EditText) reset.findViewById(R.id.et_old_psw)).setText("oldpass1");
        ((EditText) reset.findViewById(R.id.et_new_psw)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.et_same_psw)).setText("newpass1");
        // tap first asserts the button is enabled, so a form the screen still considers incomplete
        // fails here.
        tap(reset.findViewById(R.id.tv_next));

        waitUntil("the screen to close", reset::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppCache.isLoggedIn());
        assertNull(AppCache.INSTANCE.getToken());
        // The backend must hold the new password, not only the app.
        assertEquals("newpass1", backend.membersByPhone.get(phone).password);
    }

    @Test
    public void changePhoneVerifiesACodeForTheNewNumberAndLogsOut() throws Exception {
        String phone = newPhone();
        String newPhone = newPhone();
        loggedIn(backend, phone, "secret123");
        // The navigation has no context, so ARouter uses the Application that AccountSteps points
        // it at; the started intent is then read from the application.
        RouterExtKtKt.navigate("/login/set_account", null);
        Intent intent = nextStarted();
        assertEquals(SetAccountActivity.class.getName(), intent.getComponent().getClassName());
        SetAccountActivity screen = open(SetAccountActivity.class, intent).get();
        assertEquals("当前手机号：" + phone, text(screen.findViewById(R.id.tv_phone)));
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        // Typing the current number must keep the code request button disabled.
        assertFalse("the current number", screen.findViewById(R.id.tv_request).isEnabled());

        // Requests a code for the new number, reads it from the backend's SMS log and types it in.
        enterPhoneAndCode(screen, newPhone);
        tap(screen.findViewById(R.id.tv_next));

        waitUntil("logged out", () -> !AppCache.isLoggedIn());
        assertEquals("修改账号成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the old number must fail with the backend's no-such-account message.
        TextView error = logIn(phone).findViewById(R.id.tv_error);
        waitUntil("the old phone refused", () -> "账号不存在".equals(text(error)));
        LoginActivity login = logIn(newPhone);
        waitUntil("logged in with the new phone", login::isFinishing);
        assertTrue(AppCache.isLoggedIn());
    }

    /** Logs in on the login page with the phone and password secret123. */
    private static LoginActivity logIn(String phone) {
        LoginActivity login = open(LoginActivity.class, route("/login/login", p -> { })).get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText("secret123");
        ((CheckBox) login.findViewById(R.id.cb_pass)).setChecked(true);
        // The tap asserts the login button is enabled, which it is once both fields are filled and
        // the checkbox is ticked.
        tap(login.findViewById(R.id.tv_login));
        return login;
    }

    @Test
    public void unregisterCancelsTheAccountAndLogsOut() throws Exception {
        String phone = newPhone();
        loggedIn(backend, phone, "secret123");
        // The last account is set here so the test can check that unregistering clears it.
        AppCache.INSTANCE.setLastAccount(phone);
        // The terms screen is opened first; the assertion below then checks that a successful
        // unregister closes it as well.
        AgreementActivity terms = open(AgreementActivity.class,
                route("/login/agreement", p -> p.withSerializable("agreement", Agreement.UNREGISTER))).get();
        UnregisterActivity unregister = open(UnregisterActivity.class, route("/login/unregister", p -> { })).get();
        assertTrue(text(unregister.findViewById(R.id.tv_notice)).contains(phone));
        View button = unregister.findViewById(R.id.tv_unregister);
        // The unregister button stays disabled until the checkbox is ticked.
        assertFalse(button.isEnabled());
        ((CheckBox) unregister.findViewById(R.id.cb_pass)).setChecked(true);

        tap(button);

        waitUntil("the screen to close", unregister::isFinishing);
        assertTrue("other screens close too", terms.isFinishing());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppCache.isLoggedIn());
        assertNull(AppCache.INSTANCE.getLastAccount());
        // The backend must no longer know the phone number.
        assertFalse(backend.membersByPhone.containsKey(phone));
    }
}
