package sx.live;

import static org.junit.Assert.assertEquals;
import static sx.home.HomeSteps.waitUntil;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import sx.chat.ChatClient;
import sx.chat.ChatModel;
import sx.chat.ConnectTarget;
import sx.chat.LiveChatListener;
import sx.home.HomeSteps;

/** The live room's IM client (sx.chat) against the relay of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayTest {
    /**
     * Both clients are cleared after each test, so no connection carries over into the next one.
     */
    private final ChatClient a = new ChatClient(), b = new ChatClient();

    @After
    public void tearDown() {
        a.clear();
        b.clear();
        HomeSteps.closeAll();
    }

    /**
     * Joins room 880101 with the given user id and name; the nickname is the name plus "-nick".
     * The test below expects the received chat to carry the plain name.
     */
    private static void join(Backend backend, ChatClient client, String userId, String name) {
        client.create(backend.live.imSocketUrl(), new ConnectTarget("880101", userId, name, name + "-nick", "http://a/" + userId + ".png"));
        client.connect();
    }

    @Test
    public void aTextSentByOneClientReachesTheOtherAndUpvotesAreCounted() throws Exception {
        Backend backend = HomeSteps.backend();
        join(backend, a, "u1", "Ann");
        join(backend, b, "u2", "Bob");
        // Both guests must be listed before sending, so that b is already connected when the
        // message goes out.
        waitUntil("both guests listed", () -> a.getUsersFlow().getValue().size() == 2);
        // sendMessage is retried inside the wait until it returns a positive value.
        waitUntil("sent", () -> a.sendMessage("你好") > 0);
        waitUntil("received", () -> !b.getChatsFlow().getValue().isEmpty());
        List<ChatModel> chats = b.getChatsFlow().getValue();
        assertEquals("你好", chats.get(0).getContent());
        assertEquals("Ann", chats.get(0).getNickName());
        // The current count is read first, so the check expects exactly one more than whatever
        // count the room had before.
        int likes = b.getUpvoteFlow().getValue();
        a.upvote();
        waitUntil("upvote counted", () -> b.getUpvoteFlow().getValue() == likes + 1);
    }

    @Test
    public void theRoomsKickOutReachesTheListener() throws Exception {
        Backend backend = HomeSteps.backend();
        // A one-element array lets the anonymous listener record the kick.
        boolean[] kicked = {false};
        // The listener is set before joining, so a notification that comes right after the connect
        // is not lost.
        a.setChatListener(new LiveChatListener() {
            public void onAnnouncementNotify(ChatModel chat) { }
            public void onTopInfoNotify(ChatModel chat) { }
            public void onGuestCountNotify(int guestCount) { }
            public void onLiveStateNotify(boolean live) { }
            public void onKickOutNotify() { kicked[0] = true; }
            public void onForbidChatNotify(boolean forbidden) { }
            public void onSocketStateNotify(boolean connected) { }
        });
        join(backend, a, "u3", "Cat");
        waitUntil("joined", () -> a.getUsersFlow().getValue().size() == 1);
        JsonObject kick = new JsonObject();
        kick.addProperty("messageType", "KICK_OUT");
        // Pushes the message into room 880101 from the relay's side, as the server would.
        backend.relay.send("880101", kick);
        waitUntil("kicked out", () -> kicked[0]);
    }
}
