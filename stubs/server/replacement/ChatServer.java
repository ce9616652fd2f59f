// Replacement of the app's server for tests and the start command: the chat socket. A frame is a
// 4-byte big-endian body length followed by a UTF-8 JSON body. It relays one-to-one messages
// (send9d, delivered as from9d to the other user and echoed to the sender with its msg_id) and
// group messages (send9g, delivered as from9g to the members connected; a red packet is echoed to
// its sender as a notice from user "0"); a one-to-one message to a user who is not connected
// waits for their next login. It keeps the messages for the histories and opens red packets (get9d, get9g) from
// the senders' paid amount; it counts how much of each one-to-one chat each user has read (the
// history marks it). from9d frames carry the sender's username, from9g frames the group's title.
// Messages about goods, work and shop orders (send9f) go to the other user as from9f if connected
// (else they read them in the history and the message centre), and count as unread until they
// read the history.
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {
    private static final int MAX_FRAME = 16 * 1024 * 1024;

    /** One client connection; bound to a user by its first frame carrying user_id. */
    private static final class Conn {
        final OutputStream out;
        String userId;

        Conn(OutputStream out) {
            this.out = out;
        }
    }

    private final ReplacementServer server;
    private final ServerSocket socket;
    private final Map<String, List<Conn>> conns = new HashMap<>();
    private final Map<String, Integer> beats = new HashMap<>();
    /** Frames waiting for a user who was not connected when they were sent. */
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    /** Every one-to-one message, oldest first. */
    private final List<JsonObject> messages = new ArrayList<>();
    /** How many one-to-one messages from the sender there were when the reader last read the chat, by "reader|sender". */
    private final Map<String, Integer> read = new HashMap<>();
    private final Map<String, RedPacket> packets = new HashMap<>();
    /** Every message about an item (send9f), oldest first; is_read "1" once its receiver read the history. */
    private final List<JsonObject> shopMessages = new ArrayList<>();
    private int lastMsgId = 0;

    ChatServer(ReplacementServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ReplacementServer.daemon("replacement-chat-accept", this::acceptLoop, true);
    }

    public int port() { return socket.getLocalPort(); }

    public synchronized boolean connected(String userId) {
        List<Conn> list = conns.get(userId);
        return list != null && !list.isEmpty();
    }

    public synchronized int heartbeats(String userId) { return beats.getOrDefault(userId, 0); }

    /** The one-to-one messages between two users, newest first. */
    public synchronized List<JsonObject> conversation(String a, String b) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            String from = text(m, "user_id"), to = text(m, "auser_id");
            if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) out.add(m.deepCopy());
        }
        return out;
    }

    /** The one-to-one messages between the reader and another user, newest first; the other's are marked read. */
    public synchronized List<JsonObject> readConversation(String reader, String other) {
        read.put(reader + "|" + other, received(reader, other));
        return conversation(reader, other);
    }

    /** How many one-to-one messages from the sender the reader has not read. */
    public synchronized int unread(String reader, String sender) {
        return received(reader, sender) - read.getOrDefault(reader + "|" + sender, 0);
    }

    private synchronized int received(String reader, String sender) {
        int n = 0;
        for (JsonObject m : messages) if (text(m, "user_id").equals(sender) && text(m, "auser_id").equals(reader)) n++;
        return n;
    }

    /** The messages about items between two users, newest first; those to a are marked read. */
    public synchronized List<JsonObject> shopConversation(String a, String b) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = shopMessages.size() - 1; i >= 0; i--) {
            JsonObject m = shopMessages.get(i);
            String from = text(m, "user_id"), to = text(m, "auser_id");
            if (from.equals(b) && to.equals(a)) m.addProperty("is_read", "1");
            if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) out.add(m.deepCopy());
        }
        return out;
    }

    /** The messages about items that the user sent or received, oldest first. */
    public synchronized List<JsonObject> shopMessagesOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : shopMessages) {
            if (text(m, "user_id").equals(userId) || text(m, "auser_id").equals(userId)) out.add(m.deepCopy());
        }
        return out;
    }

    synchronized RedPacket packet(String msgId) { return packets.get(msgId); }

    /** Registers a red packet that has been paid for, under its message's id. */
    synchronized void addPacket(String msgId, RedPacket packet) { packets.put(msgId, packet); }

    synchronized String nextMsgId() { return String.valueOf(++lastMsgId); }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                ReplacementServer.daemon("replacement-chat-conn", () -> serve(client), true);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Conn c = null;
        try {
            c = new Conn(client.getOutputStream());
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) break;
                byte[] body = new byte[length];
                in.readFully(body);
                frame(c, new String(body, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            if (c != null) drop(c);
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void frame(Conn c, String text) {
        JsonObject o;
        try {
            o = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            ReplacementServer.log("chat: bad frame " + text);
            return;
        }
        String cmd = text(o, "cmd");
        if (c.userId == null && o.has("user_id")) {
            bind(c, o.get("user_id").getAsString());
        } else if (cmd.isEmpty()) {
            synchronized (this) {
                if (c.userId != null) beats.merge(c.userId, 1, Integer::sum);
            }
        } else {
            ReplacementServer.log("chat <- user " + c.userId + ": " + text);
            if (c.userId == null) return;
            if (cmd.equals("send9d")) sendDan(c.userId, o);
            else if (cmd.equals("get9d")) openDan(c.userId, text(o, "msg_id"));
            else if (cmd.equals("send9g")) sendGroup(c.userId, o);
            else if (cmd.equals("get9g")) openGroup(c.userId, o);
            else if (cmd.equals("send9f")) sendShop(c.userId, o);
        }
    }

    private void bind(Conn c, String userId) {
        List<JsonObject> queued;
        synchronized (this) {
            c.userId = userId;
            conns.computeIfAbsent(userId, k -> new ArrayList<>()).add(c);
            queued = waiting.remove(userId);
        }
        ReplacementServer.log("chat: user " + userId + " connected");
        if (queued != null) for (JsonObject frame : queued) write(c, frame);
    }

    private synchronized void drop(Conn c) {
        if (c.userId == null) return;
        List<Conn> list = conns.get(c.userId);
        if (list != null && list.remove(c)) ReplacementServer.log("chat: user " + c.userId + " disconnected");
        if (list != null && list.isEmpty()) conns.remove(c.userId);
    }

    /** A one-to-one message: kept, delivered (or kept for the receiver's next login) and echoed to the sender. */
    private void sendDan(String from, JsonObject o) {
        String to = text(o, "auser_id"), type = text(o, "type");
        User sender = server.userById(from);
        if (server.userById(to) == null || type.isEmpty()) return;
        JsonObject m = new JsonObject();
        m.addProperty("cmd", "from9d");
        m.addProperty("msg_id", nextMsgId());
        m.addProperty("user_id", from);
        m.addProperty("auser_id", to);
        m.addProperty("type", type);
        m.addProperty("content", text(o, "content"));
        m.addProperty("amount", text(o, "amount"));
        m.addProperty("avatar", sender == null ? "" : sender.avatar);
        m.addProperty("username", sender == null ? "" : sender.username);
        m.addProperty("app_msg_id", text(o, "app_msg_id"));
        m.addProperty("bonus_status", "0");
        m.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        if (type.equals("5")) {
            BigDecimal amount;
            try {
                amount = new BigDecimal(text(o, "amount"));
            } catch (NumberFormatException e) {
                return;
            }
            addPacket(text(m, "msg_id"), new RedPacket(from, amount, 1, false));
        }
        synchronized (this) {
            messages.add(m);
        }
        deliver(to, m, true);
        deliver(from, m, false);
    }

    /** A message about an item (from_id), of kind type_style: kept unread, and delivered to the other user if connected. */
    private void sendShop(String from, JsonObject o) {
        String to = text(o, "auser_id"), type = text(o, "type");
        User sender = server.userById(from);
        if (sender == null || server.userById(to) == null || type.isEmpty()) return;
        JsonObject m = new JsonObject();
        m.addProperty("cmd", "from9f");
        m.addProperty("user_id", from);
        m.addProperty("auser_id", to);
        m.addProperty("from_id", text(o, "from_id"));
        m.addProperty("type", type);
        m.addProperty("type_style", text(o, "type_style"));
        m.addProperty("content", text(o, "content"));
        m.addProperty("avatar", sender.avatar);
        m.addProperty("username", sender.username);
        m.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject frame = m.deepCopy();
        m.addProperty("is_read", "0");
        synchronized (this) {
            shopMessages.add(m);
        }
        deliver(to, frame, false);
    }

    /** The receiver of a one-to-one red packet opens it; both sides hear it (get9d). */
    private void openDan(String userId, String msgId) {
        JsonObject m = message(msgId);
        RedPacket packet = packet(msgId);
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "get9d");
        reply.addProperty("msg_id", msgId);
        reply.addProperty("user_id", userId);
        String refused = m == null || packet == null ? "红包不存在"
                : !text(m, "auser_id").equals(userId) ? "这不是发给你的红包" : null;
        BigDecimal share = refused == null ? packet.open(server, userId) : null;
        if (refused == null && share == null) refused = "红包已被领取";
        if (refused != null) {
            reply.addProperty("code", 0);
            reply.addProperty("content", refused);
            deliver(userId, reply, false);
            return;
        }
        synchronized (this) {
            m.addProperty("bonus_status", "1");
        }
        reply.addProperty("code", 200);
        reply.addProperty("content", "你成功领取了" + share.toPlainString() + "元");
        deliver(userId, reply, false);
        JsonObject told = reply.deepCopy();
        told.addProperty("content", "对方领取了你的红包");
        deliver(text(m, "user_id"), told, true);
    }

    /** A group message: kept, and delivered to the other members; a red packet is also echoed to its sender. */
    private void sendGroup(String from, JsonObject o) {
        Group g = server.group(text(o, "group_id"));
        String type = text(o, "type");
        if (g == null || !g.has(from) || type.isEmpty()) return;
        User sender = server.userById(from);
        JsonObject m = new JsonObject();
        String msgId = nextMsgId();
        m.addProperty("cmd", "from9g");
        m.addProperty("id", msgId);
        m.addProperty("msg_id", msgId);
        m.addProperty("user_id", from);
        m.addProperty("group_id", g.id);
        m.addProperty("title", g.shownTitle());
        m.addProperty("group_num", String.valueOf(g.members.size()));
        m.addProperty("is_edit", g.isEdit());
        m.addProperty("type", type);
        m.addProperty("content", text(o, "content"));
        m.addProperty("amount", text(o, "amount"));
        m.addProperty("avatar", sender == null ? "" : sender.avatar);
        m.addProperty("auser_id", "");
        m.addProperty("app_msg_id", text(o, "app_msg_id"));
        m.addProperty("bonus_status", "0");
        m.addProperty("finish_time", "");
        m.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        if (type.equals("5")) {
            try {
                int num = text(o, "num").matches("\\d+") ? Integer.parseInt(text(o, "num")) : 1;
                addPacket(msgId, new RedPacket(from, new BigDecimal(text(o, "amount")), num, text(o, "bonus_type").equals("1")));
            } catch (NumberFormatException e) {
                return;
            }
        }
        synchronized (g) {
            g.messages.add(m);
        }
        // members who are not connected read it in the history
        for (String member : g.memberIds()) if (!member.equals(from)) deliver(member, m, false);
        if (type.equals("5")) {
            JsonObject echo = new JsonObject();
            echo.addProperty("cmd", "from9g");
            echo.addProperty("user_id", "0");
            echo.addProperty("type", "5");
            echo.addProperty("auser_id", from);
            echo.addProperty("msg_id", msgId);
            echo.addProperty("app_msg_id", text(o, "app_msg_id"));
            echo.addProperty("group_id", g.id);
            echo.addProperty("title", g.shownTitle());
            deliver(from, echo, false);
        }
    }

    /**
     * A member grabs a share of a group red packet, once; the answer, a notice from user "0", says
     * what they got, that they had theirs, or that none is left ("红包已被抢完"). When the last share
     * goes, the history says so ("你的红包已被抢完").
     */
    private void openGroup(String userId, JsonObject o) {
        String msgId = text(o, "msg_id");
        Group g = server.group(text(o, "group_id"));
        RedPacket packet = packet(msgId);
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "from9g");
        reply.addProperty("user_id", "0");
        reply.addProperty("type", "5");
        reply.addProperty("auser_id", userId);
        reply.addProperty("msg_id", msgId);
        reply.addProperty("group_id", g == null ? "" : g.id);
        reply.addProperty("title", g == null ? "" : g.shownTitle());
        BigDecimal share = g == null || !g.has(userId) || packet == null ? null : packet.open(server, userId);
        if (share != null) {
            reply.addProperty("code", 200);
            reply.addProperty("content", "你成功领取了" + share.toPlainString() + "元");
            if (packet.soldOut()) {
                JsonObject done = new JsonObject();
                done.addProperty("id", nextMsgId());
                done.addProperty("msg_id", msgId);
                done.addProperty("user_id", "0");
                done.addProperty("type", "0");
                done.addProperty("content", "你的红包已被抢完");
                done.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
                synchronized (g) {
                    g.messages.add(done);
                }
            }
        } else if (packet != null && packet.has(userId)) {
            reply.addProperty("code", 200);
            reply.addProperty("content", "你已领取过该红包");
        } else {
            reply.addProperty("code", 0);
            reply.addProperty("content", packet == null ? "红包不存在" : "红包已被抢完");
        }
        deliver(userId, reply, false);
    }

    private synchronized JsonObject message(String msgId) {
        for (JsonObject m : messages) if (text(m, "msg_id").equals(msgId)) return m;
        return null;
    }

    /** Writes a frame to each of the user's connections; with keep, one that is not connected gets it at its next login. */
    void deliver(String userId, JsonObject frame, boolean keep) {
        List<Conn> targets;
        synchronized (this) {
            List<Conn> list = conns.get(userId);
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
            if (targets.isEmpty() && keep) waiting.computeIfAbsent(userId, k -> new ArrayList<>()).add(frame);
        }
        for (Conn c : targets) write(c, frame);
    }

    /**
     * One frame a write: the app reads each read() as one frame of at most 1024 bytes, so frames
     * are spaced out and never coalesced.
     */
    private static void write(Conn c, JsonObject frame) {
        byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (c) {
            try {
                c.out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
                c.out.flush();
                Thread.sleep(50);
            } catch (IOException e) {
                // the connection is gone; drop() follows
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
