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
            // the last message and the unread count of each conversation, by the other user and kind
            Map<String, JsonObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (JsonObject m : s.chat().shopMessagesOf(u.id)) {
                boolean toMe = text(m, "auser_id").equals(u.id);
                String key = text(m, toMe ? "user_id" : "auser_id") + "|" + text(m, "type_style");
                last.remove(key);
                last.put(key, m);
                unread.merge(key, toMe && text(m, "is_read").equals("0") ? 1 : 0, Integer::sum);
            }
            JsonArray[] kinds = {new JsonArray(), new JsonArray(), new JsonArray()};
            List<String> keys = new ArrayList<>(last.keySet());
            for (int i = keys.size() - 1; i >= 0; i--) {
                JsonObject m = last.get(keys.get(i));
                String peerId = keys.get(i).substring(0, keys.get(i).indexOf('|'));
                int kind = number(text(m, "type_style"), 0);
                User peer = s.userById(peerId);
                if (kind < 1 || kind > 3 || peer == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("username", peer.username);
                row.addProperty("avatar", peer.avatar);
                row.addProperty("content", text(m, "type").equals("2") ? "[图片]" : text(m, "content"));
                row.addProperty("create_time", text(m, "create_time"));
                row.addProperty("auser_id", peerId);
                row.addProperty("from_id", text(m, "from_id"));
                row.addProperty("count", String.valueOf(unread.get(keys.get(i))));
                kinds[kind - 1].add(row);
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

    /** The seed's notices, newest first. */
    private static JsonArray notices(ReplacementServer s) {
        JsonArray out = new JsonArray();
        JsonElement seed = s.seed().get("notices");
        if (seed != null) for (int i = seed.getAsJsonArray().size() - 1; i >= 0; i--) out.add(seed.getAsJsonArray().get(i));
        return out;
    }

    private static int number(String text, int otherwise) {
        return text.matches("\\d+") ? Integer.parseInt(text) : otherwise;
    }
}
