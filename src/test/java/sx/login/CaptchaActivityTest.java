/*
 * Drives the login module's verification-code screen under Robolectric, reaching it from the login
 * page's buttons, from the WeChat entry activity, or by route, against the in-memory backend that
 * AccountSteps provides. Each test opens the next screen from the intent the previous one started,
 * fills fields, taps, and then checks AppCache and the backend's member records. The same
 * CaptchaActivity serves login, register, forgotten password and phone binding, chosen by its
 * captcha_type extra. The two helpers check that each hand-off carries the right type and phone
 * before the next screen is opened.
 */
package sx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.login.AccountSteps.enterPhoneAndCode;
import static sx.login.AccountSteps.nextStarted;
import static sx.login.AccountSteps.newPhone;
import static sx.login.AccountSteps.open;
import static sx.login.AccountSteps.route;
import static sx.login.AccountSteps.tap;
import static sx.login.AccountSteps.text;
import static sx.login.AccountSteps.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.common.CaptchaType;
import sx.common.bean.requestBody.CaptchaBody;
import sx.common.util.AppCache;
import sx.kdd.com.wxapi.WXEntryActivity;
import sx.login.ui.CaptchaActivity;
import sx.login.ui.LoginActivity;
import sx.login.ui.SetPasswordActivity;

/** Code login, register, forgotten password, WeChat login with phone binding, and the code button's rules. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountSteps.backend();
        // The login page opens with consent already given. LoginActivityTest shows the register
        // and code-login buttons stay disabled without it, and those buttons are what these tests
        // tap.
        AppCache.INSTANCE.setAgreementPassedForLogin(true);
    }

    @After
    public void tearDown() {
        AccountSteps.closeAll();
    }

    private static ActivityController<LoginActivity> openLogin() {
        return open(LoginActivity.class, route("/login/login", p -> { }));
    }

    /** Taps the login page's button and opens the code screen it starts, checking its type. */
    private static CaptchaActivity openCaptchaFrom(LoginActivity login, int button, CaptchaType type) throws Exception {
        tap(login.findViewById(button));
        Intent intent = nextStarted();
        // A button wired to the wrong mode would still open the same activity, so the type extra
        // is the only thing that tells the flows apart.
        assertEquals(type, intent.getSerializableExtra("captcha_type"));
        return open(CaptchaActivity.class, intent).get();
    }

    /** Presses "next" on the code screen, then sets a password on the screen it starts. */
    private static SetPasswordActivity setPasswordAfter(CaptchaActivity captcha, CaptchaType type, String phone, String password) throws Exception {
        tap(captcha.findViewById(R.id.tv_next));
        Intent intent = nextStarted();
        // The code screen must finish as it hands off to the password screen; that is checked
        // before the next screen is opened.
        assertTrue(captcha.isFinishing());
        assertEquals(SetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getSerializableExtra("captcha_type"));
        // The phone entered on the code screen must reach the password screen inside the
        // parcelable CaptchaBody extra.
        assertEquals(phone, ((CaptchaBody) intent.getParcelableExtra("captcha")).getCellPhone());
        SetPasswordActivity set = open(SetPasswordActivity.class, intent).get();
        ((EditText) set.findViewById(R.id.et_psw)).setText(password);
        ((EditText) set.findViewById(R.id.et_same_psw)).setText(password);
        tap(set.findViewById(R.id.tv_commit));
        // Committing goes through the backend, so the test waits for the screen to finish rather
        // than asserting right after the tap.
        waitUntil("the password screen to close", set::isFinishing);
        return set;
    }

    @Test
    public void codeLoginLogsIn() throws Exception {
        String phone = newPhone();
        // Code login needs an existing account, so the member is created first; the register test
        // below skips this step.
        backend.newMember(phone, "secret123");
        CaptchaActivity captcha = openCaptchaFrom(openLogin().get(), R.id.tv_code_login, CaptchaType.LOGIN);

        enterPhoneAndCode(captcha, phone);
        tap(captcha.findViewById(R.id.tv_next));

        waitUntil("the code screen to close", captcha::isFinishing);
        assertTrue(AppCache.isLoggedIn());
        // The cached token must be the one the backend holds for this member, which ties the
        // session to this login and not to an earlier one.
        assertEquals(backend.membersByPhone.get(phone).token, AppCache.INSTANCE.getToken());
    }

    @Test
    public void registerSetsPasswordAndLogsIn() throws Exception {
        String phone = newPhone();
        CaptchaActivity captcha = openCaptchaFrom(openLogin().get(), R.id.tv_register, CaptchaType.REGISTER);
        enterPhoneAndCode(captcha, phone);

        setPasswordAfter(captcha, CaptchaType.REGISTER, phone, "newpass1");

        // The backend only has a password for this phone if the register flow's set-password step
        // created the account.
        assertEquals("newpass1", backend.membersByPhone.get(phone).password);
        assertTrue(AppCache.isLoggedIn());
        assertEquals(phone, AppCache.INSTANCE.getCellphone());
        assertEquals(backend.membersByPhone.get(phone).token, AppCache.INSTANCE.getToken());
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        String phone = newPhone();
        // The account exists with an old password, so a later successful login with the new one
        // proves the change took effect.
        backend.newMember(phone, "oldpass1");
        CaptchaActivity captcha = openCaptchaFrom(openLogin().get(), R.id.tv_forget_psw, CaptchaType.FORGET_PSW);
        enterPhoneAndCode(captcha, phone);

        setPasswordAfter(captcha, CaptchaType.FORGET_PSW, phone, "newpass2");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // After a password reset the app starts the login page instead of logging in, so the test
        // logs in there with the new password.
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, next).get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText("newpass2");
        tap(login.findViewById(R.id.tv_login));
        waitUntil("the login page to close", login::isFinishing);
        assertTrue(AppCache.isLoggedIn());
    }

    @Test
    public void weChatLoginOfAnUnboundIdentityBindsAPhoneAndLogsIn() throws Exception {
        String phone = newPhone();
        // The auth code is unique per run because it embeds the fresh phone, so the backend sees
        // an identity with no bound phone.
        String authCode = "abc" + phone;
        ActivityController<LoginActivity> login = openLogin();

        WXEntryActivity weChat = open(WXEntryActivity.class, null).get();
        SendAuth.Resp answer = new SendAuth.Resp();
        // In the WeChat SDK an errCode of 0 means the user approved the sign-in.
        answer.errCode = 0;
        answer.code = authCode;
        weChat.onResp(answer);

        Intent intent = nextStarted();
        assertEquals(CaptchaType.BIND_PHONE, intent.getSerializableExtra("captcha_type"));
        // The backend turns code "abc…" into the open id "wx-abc…". The identity is unbound, so
        // the app routes to phone binding and not straight to a login.
        assertEquals("wx-" + authCode, intent.getStringExtra("open_id"));
        CaptchaActivity captcha = open(CaptchaActivity.class, intent).get();
        enterPhoneAndCode(captcha, phone);
        tap(captcha.findViewById(R.id.tv_next));

        waitUntil("the bind screen to close", captcha::isFinishing);
        assertTrue(AppCache.isLoggedIn());
        assertEquals(backend.membersByPhone.get(phone).token, AppCache.INSTANCE.getToken());
        // The login page is expected to finish once it comes back to the front after the login has
        // happened elsewhere.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void codeButtonNeedsAValidPhoneAndCountsDownAfterASend() throws Exception {
        // Opened straight by route with no login page behind it, to test the button rules on their
        // own.
        CaptchaActivity captcha = open(CaptchaActivity.class,
                route("/login/captcha", p -> p.withSerializable("captcha_type", CaptchaType.REGISTER))).get();
        EditText phone = captcha.findViewById(R.id.et_phone);
        EditText code = captcha.findViewById(R.id.et_captcha);
        TextView request = captcha.findViewById(R.id.tv_request);
        TextView next = captcha.findViewById(R.id.tv_next);

        phone.setText("1381234567");
        // Ten digits is one short of a phone number, so requesting a code stays disabled.
        assertFalse("10 digits", request.isEnabled());
        phone.setText(newPhone());
        assertTrue(request.isEnabled());
        code.setText("123456");
        // A filled code field is not enough; "next" waits until a code has been requested.
        assertFalse("no code sent yet", next.isEnabled());

        tap(request);
        waitUntil("the countdown", () -> text(request).matches("\\d+"));
        int seconds = Integer.parseInt(text(request));
        // The label counts down from at most 60. The lower bound allows for the time spent waiting
        // before it was read.
        assertTrue(String.valueOf(seconds), seconds >= 50 && seconds <= 60);
        phone.setText(newPhone());
        // A new valid phone does not re-enable the request button while the countdown runs.
        assertFalse("counting down", request.isEnabled());
        code.setText("654321");
        assertTrue(next.isEnabled());

        // Advancing the main looper by 61 seconds runs the whole countdown out, after which the
        // label reverts to its default text and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(request));
        assertTrue(request.isEnabled());
    }
}
