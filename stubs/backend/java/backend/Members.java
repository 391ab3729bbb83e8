package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.Backend.ApiError;
import backend.Backend.Call;
import backend.Backend.Member;

/**
 * Stands in for the server's member accounts (the account paths of api/UserApi.kt): registration,
 * password and SMS-code login, WeChat login and phone binding, password change and reset, cancelling
 * an account, the profile, labels, agreements and feedback. SMS codes are not sent anywhere: each one is
 * written to the log as "SMS code for <phone>: <code>". Messages and pop-ups are in
 * {@link MembersMessages}, uploads in {@link MembersFiles}.
 */
class Members {
    static final String P = "51kdd/app/";
    /** The code the app's phone-binding screen reads as "this phone's account was cancelled". */
    static final int CANCELLED_PHONE = 700;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final Backend b;
    private final SecureRandom random = new SecureRandom();
    /** SMS codes sent and not yet used, by phone and type ("phone/type"). */
    private final Map<String, Code> sentCodes = new HashMap<>();
    /** Codes that message/verfyCode accepted, kept for the register or reset call that follows. */
    private final Map<String, Code> verifiedCodes = new HashMap<>();
    /** WeChat identities that came through member/wechat/login, and the phone each is bound to. */
    private final Set<String> wechatIds = new HashSet<>();
    private final Map<String, String> wechatPhones = new HashMap<>();
    /** Phones whose account was cancelled and not registered again. */
    private final Set<String> cancelledPhones = new HashSet<>();

    private static final class Code {
        final String code;
        final long expires;

        Code(String code) {
            this.code = code;
            this.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        }
    }

    Members(Backend b) {
        this.b = b;
        b.post(P + "message/sendCode", this::sendCode);
        b.post(P + "message/verfyCode", this::verifyCode);
        b.post(P + "member/register", this::register);
        b.post(P + "member/login", this::login);
        b.post(P + "member/loginByCode", this::loginByCode);
        b.post(P + "member/changePwd", this::changePassword);
        b.post(P + "member/forgetPwd", this::forgetPassword);
        b.post(P + "member/cancelAccount", this::cancelAccount);
        b.post(P + "member/updateMemberInfo", this::updateInfo);
        b.get(P + "member/qryMemberLabels", this::labels);
        b.post(P + "member/updateMemberLabels", this::updateLabels);
        b.get(P + "member/getRegisterAgreement", c -> b.seed.has("agreements") ? b.seed.get("agreements") : new JsonArray());
        b.post(P + "member/feedback", this::feedback);
        b.post(P + "member/wechat/login", this::wechatLogin);
        b.post(P + "member/bind/check", this::checkBindPhone);
        b.post(P + "member/bind/member", this::bindMember);
        new MembersMessages(b);
        new MembersFiles(b);
    }

    // ---- SMS codes. Types as the app numbers them: 1 login, 2 register, 3 forgot password, 4 new phone, 5 bind phone.

    private synchronized Object sendCode(Call c) throws ApiError {
        String phone = phone(c, "cellPhone");
        int type = c.i("type", 0);
        if (type < 1 || type > 5) throw new ApiError(500, "验证码类型错误");
        boolean exists = b.membersByPhone.containsKey(phone);
        if (type == 2 && exists) throw new ApiError(500, "该手机号已注册，请直接登录");
        if ((type == 1 || type == 3) && !exists) throw new ApiError(500, "该手机号未注册");
        if (type == 4 && exists) throw new ApiError(500, "该手机号已被其他账号使用");
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone + "/" + type, new Code(code));
        Backend.LOG.info("SMS code for " + phone + ": " + code);
        return null;
    }

    /** Checks a code; a new phone's code (type 4) moves the signed-in member to that phone. */
    private synchronized Object verifyCode(Call c) throws ApiError {
        String phone = phone(c, "cellPhone");
        String key = phone + "/" + c.i("type", 0);
        Member m = c.i("type", 0) == 4 ? c.member() : null;
        if (m != null && b.membersByPhone.containsKey(phone)) throw new ApiError(500, "该手机号已被其他账号使用");
        take(sentCodes, key, c.s("code"));
        if (m == null) {
            verifiedCodes.put(key, new Code(c.s("code").trim()));
            return null;
        }
        b.membersByPhone.remove(m.phone);
        wechatPhones.replaceAll((openId, bound) -> bound.equals(m.phone) ? phone : bound);
        m.phone = phone;
        m.user.addProperty("cellphone", phone);
        b.membersByPhone.put(phone, m);
        return null;
    }

    /** Checks the code against the one kept under key and uses it up; throws when it does not match. */
    private static void take(Map<String, Code> codes, String key, String code) throws ApiError {
        Code kept = codes.get(key);
        if (kept == null || kept.expires < System.currentTimeMillis()) {
            codes.remove(key);
            throw new ApiError(500, "验证码已失效，请重新获取");
        }
        if (code == null || !kept.code.equals(code.trim())) throw new ApiError(500, "验证码错误");
        codes.remove(key);
    }

    /** A code of this type for the phone, either just sent or already passed through verfyCode. */
    private void takeSentOrVerified(String phone, int type, String code) throws ApiError {
        String key = phone + "/" + type;
        if (verifiedCodes.containsKey(key)) {
            take(verifiedCodes, key, code);
        } else {
            take(sentCodes, key, code);
        }
    }

    // ---- Accounts.

    private synchronized Object register(Call c) throws ApiError {
        String phone = phone(c, "cellPhone");
        if (b.membersByPhone.containsKey(phone)) throw new ApiError(500, "该手机号已注册，请直接登录");
        String password = password(c.s("password"));
        takeSentOrVerified(phone, 2, c.s("code"));
        cancelledPhones.remove(phone);
        Member m = b.newMember(phone, password);
        b.login(m);
        return m.user;
    }

    private synchronized Object login(Call c) throws ApiError {
        Member m = existing(c.s("username"));
        String password = c.s("password");
        if (m.password == null || password == null || !m.password.equals(password)) throw new ApiError(500, "密码错误");
        b.login(m);
        return m.user;
    }

    private synchronized Object loginByCode(Call c) throws ApiError {
        Member m = existing(c.s("username"));
        take(sentCodes, m.phone + "/1", c.s("code"));
        b.login(m);
        return m.user;
    }

    private synchronized Object changePassword(Call c) throws ApiError {
        Member m = c.member();
        String phone = c.s("cellPhone");
        if (phone != null && !phone.trim().equals(m.phone)) throw new ApiError(500, "手机号与当前账号不符");
        String old = c.s("oldPassword");
        if (m.password == null || old == null || !m.password.equals(old)) throw new ApiError(500, "原密码错误");
        m.password = password(c.s("password"));
        logout(m);
        return null;
    }

    private synchronized Object forgetPassword(Call c) throws ApiError {
        Member m = existing(c.s("cellPhone"));
        String password = password(c.s("password"));
        takeSentOrVerified(m.phone, 3, c.s("code"));
        m.password = password;
        logout(m);
        return null;
    }

    private synchronized Object cancelAccount(Call c) throws ApiError {
        Member m = c.member();
        logout(m);
        b.membersByPhone.remove(m.phone);
        wechatPhones.values().remove(m.phone);
        cancelledPhones.add(m.phone);
        return null;
    }

    private synchronized Object updateInfo(Call c) throws ApiError {
        Member m = c.member();
        String name = c.s("userName");
        if (name != null && name.trim().isEmpty()) throw new ApiError(500, "昵称不能为空");
        if (c.s("userSex") != null) {
            int sex = c.i("userSex", -1);
            if (sex < 0 || sex > 2) throw new ApiError(500, "性别不正确");
            m.user.addProperty("userSex", sex);
        }
        for (String field : new String[]{"userName", "userBirthday", "sigenatrue", "iconUrl"}) {
            String v = c.s(field);
            if (v != null) m.user.addProperty(field, field.equals("userName") ? v.trim() : v);
        }
        return null;
    }

    // ---- Labels: seed "labels" is a list of {lableNo, lableName, type}; type 1 learning purpose, 2 interest, none both.

    private synchronized Object labels(Call c) throws ApiError {
        Member m = c.member();
        JsonObject out = new JsonObject();
        out.add("purposeList", labelList(m, 1));
        out.add("interestList", labelList(m, 2));
        return out;
    }

    private JsonArray labelList(Member m, int type) {
        JsonArray chosen = chosenLabels(m, type);
        JsonArray list = new JsonArray();
        for (JsonElement e : seedLabels(type)) {
            JsonObject l = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("lableNo", l.get("lableNo"));
            out.add("lableName", l.get("lableName"));
            out.addProperty("has", chosen.contains(new JsonPrimitive(l.get("lableNo").getAsString())));
            list.add(out);
        }
        return list;
    }

    private synchronized Object updateLabels(Call c) throws ApiError {
        Member m = c.member();
        int type = c.i("type", 0);
        if (type != 1 && type != 2) throw new ApiError(500, "标签类型错误");
        Set<String> known = new HashSet<>();
        for (JsonElement e : seedLabels(type)) known.add(e.getAsJsonObject().get("lableNo").getAsString());
        JsonArray chosen = new JsonArray();
        JsonElement nos = c.body.get("lableNos");
        if (nos != null && nos.isJsonArray()) {
            for (JsonElement no : nos.getAsJsonArray()) {
                if (!known.contains(no.getAsString())) throw new ApiError(500, "标签不存在：" + no.getAsString());
                if (!chosen.contains(new JsonPrimitive(no.getAsString()))) chosen.add(no.getAsString());
            }
        }
        labelsStore(m).add(String.valueOf(type), chosen);
        return null;
    }

    private JsonArray seedLabels(int type) {
        JsonArray out = new JsonArray();
        JsonElement all = b.seed.get("labels");
        if (all == null || !all.isJsonArray()) return out;
        for (JsonElement e : all.getAsJsonArray()) {
            JsonElement t = e.getAsJsonObject().get("type");
            if (t == null || t.isJsonNull() || t.getAsInt() == type) out.add(e);
        }
        return out;
    }

    private static JsonObject labelsStore(Member m) {
        if (!m.store.has("labels")) m.store.add("labels", new JsonObject());
        return m.store.getAsJsonObject("labels");
    }

    private static JsonArray chosenLabels(Member m, int type) {
        JsonObject s = labelsStore(m);
        return s.has(String.valueOf(type)) ? s.getAsJsonArray(String.valueOf(type)) : new JsonArray();
    }

    // ---- Feedback, kept per member under store "feedback".

    private synchronized Object feedback(Call c) throws ApiError {
        Member m = c.member();
        String content = c.s("content");
        if (content == null || content.trim().isEmpty()) throw new ApiError(500, "请填写反馈内容");
        JsonObject f = new JsonObject();
        f.addProperty("type", c.i("type", 0));
        f.addProperty("content", content);
        f.add("logUrl", c.body.get("logUrl"));
        f.add("imgUrls", c.body.has("imgUrls") ? c.body.get("imgUrls") : new JsonArray());
        f.addProperty("timeStamp", System.currentTimeMillis());
        if (!m.store.has("feedback")) m.store.add("feedback", new JsonArray());
        m.store.getAsJsonArray("feedback").add(f);
        return null;
    }

    // ---- WeChat: the auth code stands for the WeChat identity "wx-" + code.

    private synchronized Object wechatLogin(Call c) throws ApiError {
        String code = c.s("code");
        if (code == null || code.trim().isEmpty()) throw new ApiError(500, "微信授权失败");
        String openId = "wx-" + code.trim();
        wechatIds.add(openId);
        String phone = wechatPhones.get(openId);
        Member m = phone == null ? null : b.membersByPhone.get(phone);
        JsonObject out = new JsonObject();
        out.addProperty("isBind", m == null ? 0 : 1);
        out.addProperty("openId", openId);
        if (m != null) {
            b.login(m);
            out.add("currentMember", m.user);
        } else {
            out.add("currentMember", null);
        }
        return out;
    }

    private synchronized Object checkBindPhone(Call c) throws ApiError {
        String phone = phone(c, "phone");
        Member m = b.membersByPhone.get(phone);
        if (m != null && m.store.has("openId")) throw new ApiError(500, "该手机号已绑定其他微信");
        if (m == null && cancelledPhones.contains(phone)) throw new ApiError(CANCELLED_PHONE, "当前手机号已经注销");
        return null;
    }

    private synchronized Object bindMember(Call c) throws ApiError {
        String phone = phone(c, "phone");
        String openId = c.s("openId");
        if (openId == null || !wechatIds.contains(openId)) throw new ApiError(500, "微信授权已失效，请重新登录");
        if (wechatPhones.containsKey(openId) && b.membersByPhone.containsKey(wechatPhones.get(openId))) {
            throw new ApiError(500, "该微信已绑定其他手机号");
        }
        Member m = b.membersByPhone.get(phone);
        if (m != null && m.store.has("openId")) throw new ApiError(500, "该手机号已绑定其他微信");
        take(sentCodes, phone + "/5", c.s("code"));
        if (m == null) {
            cancelledPhones.remove(phone);
            m = b.newMember(phone, null);
        }
        m.store.addProperty("openId", openId);
        wechatPhones.put(openId, phone);
        b.login(m);
        return m.user;
    }

    // ---- Helpers.

    private static String phone(Call c, String field) throws ApiError {
        String phone = c.s(field);
        if (phone == null || !phone.trim().matches("1\\d{10}")) throw new ApiError(500, "手机号格式不正确");
        return phone.trim();
    }

    private static String password(String password) throws ApiError {
        if (password == null || password.isEmpty()) throw new ApiError(500, "请输入密码");
        return password;
    }

    private Member existing(String phone) throws ApiError {
        Member m = phone == null ? null : b.membersByPhone.get(phone.trim());
        if (m == null) throw new ApiError(500, "账号不存在");
        return m;
    }

    /** Ends the member's session: the token no longer works. */
    private void logout(Member m) {
        if (m.token != null) b.membersByToken.remove(m.token);
        m.token = null;
        m.user.remove("token");
    }
}
