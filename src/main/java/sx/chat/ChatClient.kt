/*
 * Keeps one live room's IM session over an OkHttp WebSocket. create builds the handshake request
 * from a ws base URL and the joining user, and connect opens it; create clears any earlier session
 * first, so it must run before connect. Incoming JSON is dispatched by messageType: chats and
 * images pile up in chatsFlow, while the upvote count, guest list and move points go to their own
 * flows. One-off events reach the LiveChatListener on the main thread. Callbacks from a socket
 * that has since been replaced are dropped by comparing it with the current socket.
 */
package sx.chat

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/** The commands of the room's IM socket; each message is a JSON object whose messageType is one of these. */
enum class MessageType(val command: String) {
    USER_SEND_TEXT("USER_SEND_TEXT"),
    USER_SEND_IMG("USER_SEND_IMG"),
    ON_ASSISTANT_IMG("ASSISTANT_SEND_IMG"),
    ON_UPVOTE("UPVOTE"),
    ON_USERS("USERS"),
    ON_ANNOUNCEMENT("ANNOUNCEMENT"),
    ON_TOP_INFO("TOP_INFO"),
    ON_MOVE("MOVE"),
    ON_LIVE_STATE("LIVE_STATE"),
    ON_KICK_OUT("KICK_OUT"),
    ON_FORBID_CHAT("FORBID_CHAT");

    companion object {
        /**
         * Matches the wire command, not the enum name, so "UPVOTE" gives ON_UPVOTE; an unknown or
         * null command gives null, which receive ignores.
         */
        fun of(command: String?) = values().firstOrNull { it.command == command }
    }
}

/**
 * Set by receive to mark where a ChatModel came from: chat text, image, announcement, top info or
 * guest list.
 */
enum class ChatType { CHAT, IMAGE, ANNOUNCEMENT, TOP_INFO, USER }

/** Who joins which room: the room (live) id and the joining user's id, names and avatar. */
data class ConnectTarget(
    val liveId: String,
    val userTo: String,
    val userName: String,
    val nickName: String,
    val iconUrl: String
)

/** One message, announcement, top image or guest of the room. fromType 0 is a student, others the teacher's side. */
data class ChatModel(
    val type: ChatType,
    val userId: String? = null,
    val nickName: String? = null,
    val remarkName: String? = null,
    val avatarUrl: String? = null,
    val content: String? = null,
    val imageUrl: String? = null,
    val fromType: Int = 0,
    val createTime: String? = null,
    var userJoinNum: Int = 0
)

/**
 * Every callback is posted to the main thread; the last two have empty defaults, so implementers
 * may skip them.
 */
interface LiveChatListener {
    fun onAnnouncementNotify(chat: ChatModel)
    fun onTopInfoNotify(chat: ChatModel)
    fun onGuestCountNotify(guestCount: Int)
    fun onLiveStateNotify(live: Boolean)
    fun onKickOutNotify()
    fun onForbidChatNotify(forbidden: Boolean) {}
    fun onSocketStateNotify(connected: Boolean) {}
}

/** The room's IM client over a WebSocket: sends texts and upvotes, and keeps the room's chats, guests and counts. */
class ChatClient {
    private val http = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Set by create and cleared by clear; while it is null, connect does nothing.
     */
    private var request: Request? = null
    /**
     * The current socket; callbacks from any other socket fail the identity checks in connect.
     */
    private var socket: WebSocket? = null
    private var listener: LiveChatListener? = null
    /**
     * Guarded by its own lock because messages arrive on OkHttp's reader thread; chatsFlow only
     * ever receives copies.
     */
    private val chats = ArrayList<ChatModel>()
    /**
     * Set from FORBID_CHAT messages; while it is true, sendMessage returns -1.
     */
    private var forbidden = false

    private val _upvote = MutableStateFlow(0)
    private val _users = MutableStateFlow<List<ChatModel>>(emptyList())
    private val _chats = MutableStateFlow<List<ChatModel>>(emptyList())
    /**
     * Keeps the latest point for new collectors; the 8 extra slots let tryEmit succeed while slow
     * collectors lag, and points beyond that are dropped.
     */
    private val _move = MutableSharedFlow<PointF>(replay = 1, extraBufferCapacity = 8)
    val upvoteFlow: StateFlow<Int> get() = _upvote
    val usersFlow: StateFlow<List<ChatModel>> get() = _users
    val chatsFlow: StateFlow<List<ChatModel>> get() = _chats
    val moveFlow: SharedFlow<PointF> get() = _move

    fun setChatListener(listener: LiveChatListener) {
        this.listener = listener
    }

    fun create(baseUrl: String, target: ConnectTarget) {
        clear()
        val url = HttpUrl.parse(baseUrl.replaceFirst(Regex("^ws"), "http")) ?: return
        // The user's fields travel as encoded query parameters on the handshake URL.
        request = Request.Builder().url(
            url.newBuilder()
                .addQueryParameter("liveId", target.liveId)
                .addQueryParameter("userId", target.userTo)
                .addQueryParameter("userName", target.userName)
                .addQueryParameter("nickName", target.nickName)
                .addQueryParameter("iconUrl", target.iconUrl)
                .build()
        ).build()
    }

    fun connect() {
        val r = request ?: return
        // The old socket is cancelled first, so its late callbacks no longer match socket.
        socket?.cancel()
        socket = http.newWebSocket(r, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (webSocket == socket) notify { it.onSocketStateNotify(true) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (webSocket == socket) receive(JSONObject(text))
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (webSocket == socket) notify { it.onSocketStateNotify(false) }
            }

            // A failure reports disconnected just like a clean close; reconnecting is left to the
            // caller calling connect again.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (webSocket == socket) notify { it.onSocketStateNotify(false) }
            }
        })
    }

    /** Sends a text to the room: 1 when queued, 0 when empty, -1 when not connected or chat is forbidden. */
    fun sendMessage(text: String): Int {
        // Checked first, so a blank text returns 0 even when there is no socket.
        if (text.isBlank()) return 0
        val s = socket ?: return -1
        if (forbidden) return -1
        // OkHttp's send returns false when the socket is closing or its outgoing queue is full,
        // and that is reported as -1.
        val ok = s.send(JSONObject().put("messageType", MessageType.USER_SEND_TEXT.command).put("message", text).toString())
        return if (ok) 1 else -1
    }

    fun upvote() {
        // Nothing is sent without a socket; the shown count changes only when UPVOTE messages come
        // in.
        socket?.send(JSONObject().put("messageType", MessageType.ON_UPVOTE.command).toString())
    }

    /** Leaves the room and forgets its state. */
    fun clear() {
        // Code 1000 is a normal closure; socket is nulled right after, so the onClosed that
        // follows fails the identity check and no disconnected callback fires.
        socket?.close(1000, null)
        socket = null
        request = null
        forbidden = false
        synchronized(chats) { chats.clear() }
        _chats.value = emptyList()
        _users.value = emptyList()
        _upvote.value = 0
        // Drops the last point so the next room's collectors do not replay it.
        _move.resetReplayCache()
    }

    private fun notify(block: (LiveChatListener) -> Unit) {
        // The listener is read when the post runs, so one set after the event still receives it;
        // nothing happens while none is set.
        main.post { listener?.let(block) }
    }

    /** The field's text; null when the field is missing or JSON null. */
    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)

    /**
     * Missing numbers become 0, and an empty imageUrl becomes null, so imageUrl is either null or
     * non-empty.
     */
    private fun model(o: JSONObject, type: ChatType) = ChatModel(
        type = type,
        userId = o.text("sendFrom"),
        nickName = o.text("nameFrom"),
        remarkName = o.text("remarkNameFrom"),
        avatarUrl = o.text("avatarUrlFrom"),
        content = o.text("message"),
        imageUrl = o.text("imageUrl")?.takeIf { it.isNotEmpty() },
        fromType = o.optInt("fromType", 0),
        createTime = o.text("createTime"),
        userJoinNum = o.optInt("userJoinNum", 0)
    )

    private fun receive(o: JSONObject) {
        // A missing messageType gives an empty string, which matches no command and lands in the
        // null branch.
        when (MessageType.of(o.optString("messageType"))) {
            MessageType.USER_SEND_TEXT -> add(model(o, ChatType.CHAT))
            MessageType.USER_SEND_IMG, MessageType.ON_ASSISTANT_IMG -> add(model(o, ChatType.IMAGE))
            // A missing count sets the upvote count to 0.
            MessageType.ON_UPVOTE -> _upvote.value = o.optInt("count")
            MessageType.ON_USERS -> {
                val list = o.optJSONArray("users") ?: JSONArray()
                // Replaces the whole guest list, and the guest count reported is the array's
                // length.
                _users.value = (0 until list.length()).map { model(list.getJSONObject(it), ChatType.USER) }
                notify { it.onGuestCountNotify(list.length()) }
            }
            MessageType.ON_ANNOUNCEMENT -> model(o, ChatType.ANNOUNCEMENT).let { c -> notify { it.onAnnouncementNotify(c) } }
            MessageType.ON_TOP_INFO -> model(o, ChatType.TOP_INFO).let { c -> notify { it.onTopInfoNotify(c) } }
            // A missing x or y becomes NaN, because that is optDouble's default.
            MessageType.ON_MOVE -> _move.tryEmit(PointF(o.optDouble("x").toFloat(), o.optDouble("y").toFloat()))
            MessageType.ON_LIVE_STATE -> o.optBoolean("live").let { live -> notify { it.onLiveStateNotify(live) } }
            MessageType.ON_KICK_OUT -> notify { it.onKickOutNotify() }
            MessageType.ON_FORBID_CHAT -> {
                forbidden = o.optBoolean("forbidden")
                // Copied to a local so the posted callback reports this message's value even if a
                // later message changes the field first.
                val f = forbidden
                notify { it.onForbidChatNotify(f) }
            }
            null -> Unit
        }
    }

    private fun add(chat: ChatModel) {
        // The copy is taken inside the lock, so the flow never holds the list that keeps being
        // mutated.
        _chats.value = synchronized(chats) {
            chats.add(chat)
            ArrayList(chats)
        }
    }
}

/**
 * One instance shared by every caller, holding one room at a time.
 */
val chatClient = ChatClient()
