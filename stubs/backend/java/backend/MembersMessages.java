package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import backend.Backend.ApiError;
import backend.Backend.Call;
import backend.Backend.Member;

/**
 * Stands in for the server's push and message paths of api/UserApi.kt (message/...): the member's push
 * registration id and push settings, the home pop-up (seed "pushDialogs", each shown to a member until
 * clicked or dismissed) and the member's message list (seed "messages", copied to each member on first
 * use) with its read states. Kept per member in store "regId", "pushState", "dialogsDone", "messages".
 */
class MembersMessages {
    private static final int UNREAD = 1;
    private static final int READ = 2;

    private final Backend b;

    MembersMessages(Backend b) {
        this.b = b;
        String p = Members.P + "message/";
        b.post(p + "update/regid", this::updateRegId);
        b.post(p + "get/receiveState", c -> pushState(c.member()));
        b.post(p + "update/receiveState", this::updatePushState);
        b.post(p + "get/pushDialog", this::pushDialog);
        b.post(p + "update/pushDialogOperate", this::dialogOperate);
        b.post(p + "get/pushMessageList", this::messageList);
        b.post(p + "update/pushMessageReadState", this::readState);
    }

    private synchronized Object updateRegId(Call c) throws ApiError {
        Member m = c.member();
        String regId = c.s("regId");
        if (regId == null || regId.isEmpty()) throw new ApiError(500, "推送注册id不能为空");
        JsonObject reg = new JsonObject();
        reg.addProperty("regId", regId);
        reg.addProperty("deviceType", c.i("deviceType", 1));
        m.store.add("regId", reg);
        return null;
    }

    /** The member's push settings, both on (1) until changed. */
    private synchronized JsonObject pushState(Member m) {
        if (!m.store.has("pushState")) {
            JsonObject s = new JsonObject();
            s.addProperty("isReceivePushMessage", 1);
            s.addProperty("isReceiveLessonRemind", 1);
            m.store.add("pushState", s);
        }
        return m.store.getAsJsonObject("pushState");
    }

    private synchronized Object updatePushState(Call c) throws ApiError {
        JsonObject s = pushState(c.member());
        for (String field : new String[]{"isReceivePushMessage", "isReceiveLessonRemind"}) {
            if (c.s(field) == null) continue;
            int v = c.i(field, -1);
            if (v != 0 && v != 1) throw new ApiError(500, "推送设置不正确");
            s.addProperty(field, v);
        }
        return null;
    }

    // ---- Home pop-up.

    private static JsonArray dialogsDone(Member m) {
        if (!m.store.has("dialogsDone")) m.store.add("dialogsDone", new JsonArray());
        return m.store.getAsJsonArray("dialogsDone");
    }

    private JsonArray seedDialogs() {
        JsonElement d = b.seed.get("pushDialogs");
        return d != null && d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
    }

    /** The first seed pop-up this member has neither clicked nor dismissed; an error when none is left. */
    private synchronized Object pushDialog(Call c) throws ApiError {
        Set<String> done = strings(dialogsDone(c.member()));
        for (JsonElement d : seedDialogs()) {
            if (!done.contains(d.getAsJsonObject().get("dialogNo").getAsString())) return b.shop.urls(d);
        }
        throw new ApiError(500, "暂无弹窗");
    }

    private synchronized Object dialogOperate(Call c) throws ApiError {
        Member m = c.member();
        String no = c.s("dialogNo");
        int operate = c.i("operate", 0);
        if (operate != 1 && operate != 2) throw new ApiError(500, "弹窗操作不正确");
        boolean known = false;
        for (JsonElement d : seedDialogs()) known |= d.getAsJsonObject().get("dialogNo").getAsString().equals(no);
        if (!known) throw new ApiError(500, "弹窗不存在");
        if (!strings(dialogsDone(m)).contains(no)) dialogsDone(m).add(no);
        return null;
    }

    // ---- Messages.

    /** The member's messages, copied from the seed on first use, each unread unless the seed says otherwise. */
    private synchronized JsonArray messages(Member m) {
        if (!m.store.has("messages")) {
            JsonArray list = new JsonArray();
            JsonElement seed = b.seed.get("messages");
            if (seed != null && seed.isJsonArray()) {
                for (JsonElement e : seed.getAsJsonArray()) {
                    JsonObject msg = e.getAsJsonObject().deepCopy();
                    if (!msg.has("readState")) msg.addProperty("readState", UNREAD);
                    if (!msg.has("timeStamp")) msg.addProperty("timeStamp", System.currentTimeMillis());
                    list.add(msg);
                }
            }
            m.store.add("messages", list);
        }
        return m.store.getAsJsonArray("messages");
    }

    /** All messages; a page of them when the call gives Paging's current (from 1) and size. */
    private synchronized Object messageList(Call c) throws ApiError {
        JsonArray all = messages(c.member());
        int current = c.i("current", 0);
        int size = c.i("size", 0);
        if (current < 1 || size < 1) return all;
        JsonArray page = new JsonArray();
        for (int i = (current - 1) * size; i < all.size() && i < current * size; i++) page.add(all.get(i));
        return page;
    }

    /** Marks the listed messages read; an empty or missing list marks all of them. */
    private synchronized Object readState(Call c) throws ApiError {
        JsonArray all = messages(c.member());
        JsonElement nos = c.body.get("messageNo");
        Set<String> wanted = nos != null && nos.isJsonArray() ? strings(nos.getAsJsonArray()) : new HashSet<String>();
        if (nos != null && nos.isJsonPrimitive()) wanted.add(nos.getAsString());
        int marked = 0;
        for (JsonElement e : all) {
            JsonObject msg = e.getAsJsonObject();
            if (wanted.isEmpty() || wanted.contains(msg.get("messageNo").getAsString())) {
                msg.addProperty("readState", READ);
                marked++;
            }
        }
        if (!wanted.isEmpty() && marked == 0) throw new ApiError(500, "消息不存在");
        return null;
    }

    private static Set<String> strings(JsonArray a) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }
}
