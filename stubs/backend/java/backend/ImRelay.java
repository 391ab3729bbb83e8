package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live rooms' chat server, which cannot be had: a WebSocket relay (RFC 6455 text frames)
 * at ws://127.0.0.1:port/im?liveId=..&userId=..&userName=..&nickName=..&iconUrl=.. that passes each room's
 * texts to all its clients (recording them through {@link Live#chat}), counts upvotes, lists the guests and
 * sends the room's announcement and top image on joining. {@link #send} lets a test act as the teacher's side.
 */
public class ImRelay {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One connected client of a room. */
    private static final class Peer {
        final Socket socket;
        final String room;
        final Map<String, String> q;

        Peer(Socket socket, String room, Map<String, String> q) {
            this.socket = socket;
            this.room = room;
            this.q = q;
        }
    }

    private final Backend b;
    private final ServerSocket server;
    private final Map<String, List<Peer>> rooms = new ConcurrentHashMap<>();

    ImRelay(Backend b, int port) throws IOException {
        this.b = b;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "im-relay");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends a message (messageType and its fields) to every client of a room. */
    public void send(String roomId, JsonObject message) {
        for (Peer p : rooms.getOrDefault(roomId, new ArrayList<>())) write(p, message);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "im-peer");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Peer peer = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String first = line(in), key = null;
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                if (h.toLowerCase().startsWith("sec-websocket-key:")) key = h.substring(18).trim();
            }
            String target = first.split(" ")[1];
            Map<String, String> q = new HashMap<>();
            int at = target.indexOf('?');
            if (at >= 0) {
                for (String kv : target.substring(at + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.UTF_8)));
            s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            String room = q.getOrDefault("liveId", "");
            peer = new Peer(s, room, q);
            rooms.computeIfAbsent(room, r -> new CopyOnWriteArrayList<>()).add(peer);
            joined(peer);
            for (String text = frame(in, peer); text != null; text = frame(in, peer)) received(peer, JsonParser.parseString(text).getAsJsonObject());
        } catch (Exception e) {
            Backend.LOG.fine("im peer closed: " + e);
        } finally {
            if (peer != null) {
                rooms.get(peer.room).remove(peer);
                users(peer.room);
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void joined(Peer p) {
        JsonObject state = b.live.roomState(p.room);
        JsonObject a = new JsonObject(), top = new JsonObject(), up = new JsonObject();
        synchronized (state) {
            a.addProperty("messageType", "ANNOUNCEMENT");
            a.add("message", state.get("announcement"));
            a.addProperty("userJoinNum", rooms.get(p.room).size());
            top.addProperty("messageType", "TOP_INFO");
            JsonElement info = state.get("topInfo");
            if (info != null && info.isJsonObject()) for (Map.Entry<String, JsonElement> e : info.getAsJsonObject().entrySet()) top.add(e.getKey(), e.getValue());
            up.addProperty("messageType", "UPVOTE");
            up.addProperty("count", Study.num(state, "cacheUpvote"));
        }
        write(p, a);
        write(p, top);
        write(p, up);
        users(p.room);
    }

    private void users(String room) {
        JsonArray list = new JsonArray();
        for (Peer p : rooms.getOrDefault(room, new ArrayList<>())) list.add(sender(p));
        JsonObject o = new JsonObject();
        o.addProperty("messageType", "USERS");
        o.add("users", list);
        send(room, o);
    }

    private static JsonObject sender(Peer p) {
        JsonObject o = new JsonObject();
        o.addProperty("sendFrom", p.q.get("userId"));
        o.addProperty("nameFrom", p.q.get("userName"));
        o.addProperty("remarkNameFrom", p.q.get("nickName"));
        o.addProperty("avatarUrlFrom", p.q.get("iconUrl"));
        o.addProperty("fromType", 0);
        return o;
    }

    private void received(Peer p, JsonObject m) {
        String type = Study.str(m, "messageType");
        if (type.equals("UPVOTE")) {
            JsonObject state = b.live.roomState(p.room), o = new JsonObject();
            synchronized (state) {
                state.addProperty("cacheUpvote", Study.num(state, "cacheUpvote") + 1);
                o.addProperty("count", Study.num(state, "cacheUpvote"));
            }
            o.addProperty("messageType", "UPVOTE");
            send(p.room, o);
        } else if (type.equals("USER_SEND_TEXT")) {
            JsonObject o = sender(p);
            o.addProperty("messageType", type);
            o.add("message", m.get("message"));
            o.addProperty("createTime", Live.chatTime(System.currentTimeMillis()));
            b.live.chat(p.room, o);
            send(p.room, o);
        }
    }

    private static String line(DataInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') out.write(c);
        }
        return out.toString("UTF-8");
    }

    /** The next text frame's text (control frames answered), or null when the client closes. */
    private String frame(DataInputStream in, Peer p) throws IOException {
        while (true) {
            int op = in.readUnsignedByte() & 0x0f, b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) len = in.readUnsignedShort();
            else if (len == 127) len = in.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            byte[] data = new byte[(int) len];
            in.readFully(data);
            for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
            if (op == 8) {
                raw(p, 8, data);
                return null;
            }
            if (op == 9) raw(p, 10, data);
            if (op == 1) return new String(data, StandardCharsets.UTF_8);
        }
    }

    private void write(Peer p, JsonObject message) {
        try {
            raw(p, 1, Backend.GSON.toJson(message).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Backend.LOG.fine("im send failed: " + e);
        }
    }

    private static void raw(Peer p, int op, byte[] data) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (data.length < 126) f.write(data.length);
        else {
            f.write(126);
            f.write(data.length >> 8);
            f.write(data.length & 0xff);
        }
        f.write(data);
        synchronized (p.socket) {
            OutputStream out = p.socket.getOutputStream();
            out.write(f.toByteArray());
            out.flush();
        }
    }
}
