// Replacement of the app's server for tests and the start command: the chat's HTTP side (the
// history of a one-to-one chat, which marks it read, the list of all of a user's conversations,
// uploads of pictures, voice, video and map pictures, red packet details).
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;
import static replacement.ChatServer.text;
import static replacement.MessageEndpoints.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class ChatEndpoints {
    private ChatEndpoints() {}

    /** The picture shown for a video (the server has no decoder to take a frame from it). */
    static final String VIDEO_THUMB = "seed/video.png";

    static void install(ReplacementServer s) {
        s.userRoute("friends/singleAllMsg", (c, u) -> {
            List<JsonObject> all = s.chat().readConversation(u.id, c.text("auser_id"));
            int start = c.text("start").matches("\\d+") ? Integer.parseInt(c.text("start")) : 0;
            int limit = c.text("limit").matches("\\d+") ? Integer.parseInt(c.text("limit")) : 10;
            JsonArray page = new JsonArray();
            for (int i = Math.min(all.size(), start + limit) - 1; i >= start; i--) page.add(all.get(i));
            return ok("获取成功", page);
        });

        s.userRoute("friends/allMessage", (c, u) -> {
            // each row with the conversation's last message, to put the newest first
            List<JsonObject[]> rows = new ArrayList<>();
            for (String id : u.friends) {
                User friend = s.userById(id);
                List<JsonObject> chat = friend == null ? new ArrayList<>() : s.chat().conversation(u.id, friend.id);
                if (chat.isEmpty()) continue;
                JsonObject row = row("1", friend.id, FriendEndpoints.nameFor(u, friend), friend.avatar, chat.get(0), s.chat().unread(u.id, friend.id));
                rows.add(new JsonObject[] {row, chat.get(0)});
            }
            for (Group g : s.groupsOf(u)) {
                synchronized (g) {
                    if (g.messages.isEmpty()) continue;
                    JsonObject last = g.messages.get(g.messages.size() - 1);
                    JsonObject row = row("2", g.id, g.shownTitle(), "", last, g.unread(u.id));
                    row.addProperty("group_num", String.valueOf(g.members.size()));
                    row.addProperty("is_edit", g.isEdit());
                    rows.add(new JsonObject[] {row, last.deepCopy()});
                }
            }
            for (MessageEndpoints.ShopChat chat : MessageEndpoints.shopChats(s, u)) {
                JsonObject row = row("3", chat.peer.id, chat.peer.username, chat.peer.avatar, chat.last, chat.unread);
                row.addProperty("goods_id", text(chat.last, "from_id"));
                row.addProperty("type_style", text(chat.last, "type_style"));
                rows.add(new JsonObject[] {row, chat.last});
            }
            // by time in seconds, then by message id (one-to-one and group messages share one count)
            rows.sort(Comparator.comparingInt((JsonObject[] r) -> number(text(r[1], "create_time"), 0))
                    .thenComparingInt(r -> number(text(r[1], r[1].has("id") ? "id" : "msg_id"), 0)).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject[] r : rows) data.add(r[0]);
            return ok("获取成功", data);
        });

        s.route("friends/msgUpload", c -> {
            String path = c.filePath("file");
            if (path == null) return fail(400, "请选择文件");
            return ok("上传成功", c.text("type").equals("1") ? path + "," + VIDEO_THUMB : path);
        });

        s.route("friends/getBonusInfo", c -> {
            RedPacket packet = s.chat().packet(c.text("msg_id"));
            if (packet == null) return fail(400, "红包不存在");
            packet.returnIfExpired(s);
            User sender = s.userById(packet.senderId);
            JsonObject info = new JsonObject();
            info.addProperty("avatar", sender == null ? "" : sender.avatar);
            info.addProperty("username", sender == null ? "" : sender.username);
            info.addProperty("amount", packet.total.toPlainString());
            info.addProperty("num", String.valueOf(packet.num));
            JsonArray list = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            synchronized (packet) {
                for (RedPacket.Share share : packet.shares) {
                    User user = s.userById(share.userId);
                    JsonObject row = new JsonObject();
                    row.addProperty("avatar", user == null ? "" : user.avatar);
                    row.addProperty("username", user == null ? "" : user.username);
                    row.addProperty("amount", share.amount.toPlainString());
                    row.addProperty("time", format.format(new Date(share.time)));
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("info", info);
            data.add("list", list);
            return ok("获取成功", data);
        });
    }

    /** A row of friends/allMessage: the conversation's kind, id, name, picture, last message and unread count. */
    private static JsonObject row(String type, String id, String username, String avatar, JsonObject last, int num) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("id", id);
        row.addProperty("username", username);
        row.addProperty("avatar", avatar);
        row.addProperty("msg_type", text(last, "type"));
        row.addProperty("content", text(last, "content"));
        row.addProperty("create_time", text(last, "create_time"));
        row.addProperty("num", String.valueOf(num));
        return row;
    }
}
