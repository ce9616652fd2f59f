// Replacement of the app's server for tests and the start command: the message centre (the
// conversations about items in their three kinds with unread counts, a conversation's history ten
// at a time) and the system notices, which come from the seed's back office.
package replacement;

import static replacement.ReplacementServer.ok;
import static replacement.ChatServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageEndpoints {
    private MessageEndpoints() {}

    static void install(ReplacementServer s) {
        s.userRoute("member/dialogue", (c, u) -> {
            List<JsonObject> all = s.chat().shopConversation(u.id, c.text("auser_id"));
            JsonArray page = new JsonArray();
            int start = number(c.text("start"), 0), limit = number(c.text("limit"), 10);
            for (int i = Math.min(all.size(), start + limit) - 1; i >= start; i--) page.add(all.get(i));
            return ok("获取成功", page);
        });

        s.userRoute("member/mymsg", (c, u) -> {
            JsonArray[] kinds = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (ShopChat chat : shopChats(s, u)) {
                JsonObject row = new JsonObject();
                row.addProperty("username", chat.peer.username);
                row.addProperty("avatar", chat.peer.avatar);
                row.addProperty("content", text(chat.last, "type").equals("2") ? "[图片]" : text(chat.last, "content"));
                row.addProperty("create_time", text(chat.last, "create_time"));
                row.addProperty("auser_id", chat.peer.id);
                row.addProperty("from_id", text(chat.last, "from_id"));
                row.addProperty("count", String.valueOf(chat.unread));
                kinds[number(text(chat.last, "type_style"), 0) - 1].add(row);
            }
            JsonArray notices = notices(s);
            JsonObject data = new JsonObject();
            data.addProperty("create_time", notices.size() == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date(1000L * number(text(notices.get(0).getAsJsonObject(), "create_time"), 0))));
            synchronized (s) {
                data.addProperty("count", String.valueOf(notices.size() - Math.min(u.noticesRead, notices.size())));
            }
            data.add("msg1", kinds[0]);
            data.add("msg2", kinds[1]);
            data.add("msg3", kinds[2]);
            return ok("获取成功", data);
        });

        s.userRoute("member/notice", (c, u) -> {
            JsonArray notices = notices(s), page = new JsonArray();
            int start = number(c.text("start"), 0), limit = number(c.text("limit"), 10);
            for (int i = start; i < Math.min(notices.size(), start + limit); i++) page.add(notices.get(i));
            synchronized (s) {
                u.noticesRead = notices.size();
            }
            return ok("获取成功", page);
        });
    }

    /** A conversation about items: the other user, its last message and how many of the other's messages are unread. */
    static final class ShopChat {
        final User peer;
        final JsonObject last;
        final int unread;

        ShopChat(User peer, JsonObject last, int unread) {
            this.peer = peer;
            this.last = last;
            this.unread = unread;
        }
    }

    /** The user's conversations about items, one by the other user and kind (type_style 1-3), newest last message first. */
    static List<ShopChat> shopChats(ReplacementServer s, User u) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (JsonObject m : s.chat().shopMessagesOf(u.id)) {
            boolean toMe = text(m, "auser_id").equals(u.id);
            String key = text(m, toMe ? "user_id" : "auser_id") + "|" + text(m, "type_style");
            last.remove(key);
            last.put(key, m);
            unread.merge(key, toMe && text(m, "is_read").equals("0") ? 1 : 0, Integer::sum);
        }
        List<ShopChat> out = new ArrayList<>();
        List<String> keys = new ArrayList<>(last.keySet());
        for (int i = keys.size() - 1; i >= 0; i--) {
            JsonObject m = last.get(keys.get(i));
            int kind = number(text(m, "type_style"), 0);
            User peer = s.userById(keys.get(i).substring(0, keys.get(i).indexOf('|')));
            if (kind < 1 || kind > 3 || peer == null) continue;
            out.add(new ShopChat(peer, m, unread.get(keys.get(i))));
        }
        return out;
    }

    /** The seed's notices, newest first. */
    private static JsonArray notices(ReplacementServer s) {
        JsonArray out = new JsonArray();
        JsonElement seed = s.seed().get("notices");
        if (seed != null) for (int i = seed.getAsJsonArray().size() - 1; i >= 0; i--) out.add(seed.getAsJsonArray().get(i));
        return out;
    }

    static int number(String text, int otherwise) {
        return text.matches("\\d+") ? Integer.parseInt(text) : otherwise;
    }
}
