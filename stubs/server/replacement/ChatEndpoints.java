// Replacement of the app's server for tests and the start command: the chat's HTTP side (the
// history of a one-to-one chat, uploads of pictures, voice, video and map pictures, red packet
// details).
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class ChatEndpoints {
    private ChatEndpoints() {}

    /** The picture shown for a video (the server has no decoder to take a frame from it). */
    static final String VIDEO_THUMB = "seed/video.png";

    static void install(ReplacementServer s) {
        s.userRoute("friends/singleAllMsg", (c, u) -> {
            List<JsonObject> all = s.chat().conversation(u.id, c.text("auser_id"));
            int start = c.text("start").matches("\\d+") ? Integer.parseInt(c.text("start")) : 0;
            int limit = c.text("limit").matches("\\d+") ? Integer.parseInt(c.text("limit")) : 10;
            JsonArray page = new JsonArray();
            for (int i = Math.min(all.size(), start + limit) - 1; i >= start; i--) page.add(all.get(i));
            return ok("获取成功", page);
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
}
