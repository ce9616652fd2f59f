// Replacement of the app's server for tests and the start command: the chat socket. A frame is a
// 4-byte big-endian body length followed by a UTF-8 JSON body.
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {
    private static final int MAX_FRAME = 16 * 1024 * 1024;

    /** One client connection; bound to a user by its first frame carrying user_id. */
    private static final class Conn {
        String userId;
    }

    private final ServerSocket server;
    private final Map<String, List<Conn>> conns = new HashMap<>();
    private final Map<String, Integer> beats = new HashMap<>();

    ChatServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ReplacementServer.daemon("replacement-chat-accept", this::acceptLoop, true);
    }

    public int port() { return server.getLocalPort(); }

    public synchronized boolean connected(String userId) {
        List<Conn> list = conns.get(userId);
        return list != null && !list.isEmpty();
    }

    public synchronized int heartbeats(String userId) { return beats.getOrDefault(userId, 0); }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                ReplacementServer.daemon("replacement-chat-conn", () -> serve(s), true);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Conn c = null;
        try {
            c = new Conn();
            DataInputStream in = new DataInputStream(socket.getInputStream());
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
                socket.close();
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
        JsonElement cmdEl = o.get("cmd");
        String cmd = cmdEl == null || cmdEl.isJsonNull() ? "" : cmdEl.getAsString();
        if (c.userId == null && o.has("user_id")) {
            bind(c, o.get("user_id").getAsString());
        } else if (cmd.isEmpty()) {
            synchronized (this) {
                if (c.userId != null) beats.merge(c.userId, 1, Integer::sum);
            }
        } else {
            ReplacementServer.log("chat <- user " + c.userId + ": " + text);
        }
    }

    private synchronized void bind(Conn c, String userId) {
        c.userId = userId;
        conns.computeIfAbsent(userId, k -> new ArrayList<>()).add(c);
        ReplacementServer.log("chat: user " + userId + " connected");
    }

    private synchronized void drop(Conn c) {
        if (c.userId == null) return;
        List<Conn> list = conns.get(c.userId);
        if (list != null && list.remove(c)) ReplacementServer.log("chat: user " + c.userId + " disconnected");
        if (list != null && list.isEmpty()) conns.remove(c.userId);
    }
}
