// Replacement of the app's server for tests and the start command: group chats (create and
// invite, members, name, notice, leave, remove, the history).
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.json;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class GroupEndpoints {
    private GroupEndpoints() {}

    /** The ids in "a,b,c", blanks left out. */
    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : joined.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    static void install(ReplacementServer s) {
        s.userRoute("friends/inviteGroup", (c, u) -> {
            List<String> invited = ids(c.text("user_id_str"));
            if (invited.isEmpty()) return fail(400, "请选择群成员");
            for (String id : invited) if (!u.friends.contains(id)) return fail(400, "只能邀请好友入群");
            if (c.text("group_id").isEmpty()) {
                Group g = s.newGroup(u);
                synchronized (g) {
                    g.members.addAll(invited);
                }
                return ok("创建成功", g.id);
            }
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            synchronized (g) {
                for (String id : invited) if (!g.members.contains(id)) g.members.add(id);
            }
            return ok("邀请成功", null);
        });

        s.userRoute("friends/getGroupInfo", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            JsonArray members = new JsonArray();
            for (String id : g.memberIds()) {
                User member = s.userById(id);
                JsonObject row = new JsonObject();
                row.addProperty("user_id", id);
                row.addProperty("username", member == null ? "" : member.username);
                row.addProperty("avatar", member == null ? "" : member.avatar);
                members.add(row);
            }
            JsonObject extras = new JsonObject();
            synchronized (g) {
                extras.addProperty("num", String.valueOf(g.members.size()));
                extras.addProperty("is_edit", g.isEdit());
                extras.addProperty("title", g.title);
                extras.addProperty("user_id", g.ownerId);
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", 200);
            o.addProperty("msg", "获取成功");
            o.add("data", members);
            o.add("extras", extras);
            return json(200, o);
        });

        s.userRoute("friends/groupModify", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            if (c.text("title").isEmpty()) return fail(400, "群名称不能为空");
            synchronized (g) {
                g.title = c.text("title");
            }
            return ok("修改成功", null);
        });

        s.userRoute("friends/groupOut", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            synchronized (g) {
                g.members.remove(u.id);
                if (g.ownerId.equals(u.id) && !g.members.isEmpty()) g.ownerId = g.members.get(0);
                if (g.members.isEmpty()) s.removeGroup(g);
            }
            return ok("已退出群聊", null);
        });

        s.userRoute("friends/groupPasvOut", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            List<String> out = ids(c.text("auser_id"));
            synchronized (g) {
                if (!g.ownerId.equals(u.id)) return fail(400, "只有群主可以移除成员");
                if (out.isEmpty() || out.contains(u.id)) return fail(400, "请选择要移除的成员");
                g.members.removeAll(out);
            }
            return ok("移除成功", null);
        });

        s.userRoute("friends/seenotice", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            synchronized (g) {
                return ok("获取成功", g.notice);
            }
        });

        s.userRoute("friends/editnotice", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            synchronized (g) {
                if (!g.ownerId.equals(u.id)) return fail(400, "只有群主可以发布公告");
                g.notice = c.text("content");
            }
            return ok("发布成功", null);
        });

        s.userRoute("friends/singleGroupMessage", (c, u) -> {
            Group g = s.group(c.text("group_id"));
            if (g == null || !g.has(u.id)) return fail(400, "群聊不存在");
            int start = c.text("start").matches("\\d+") ? Integer.parseInt(c.text("start")) : 0;
            int limit = c.text("limit").matches("\\d+") ? Integer.parseInt(c.text("limit")) : 10;
            JsonArray page = new JsonArray();
            synchronized (g) {
                int newest = g.messages.size() - 1 - start;
                for (int i = Math.max(0, newest - limit + 1); i <= newest; i++) page.add(g.messages.get(i).deepCopy());
                g.read.put(u.id, g.messages.size());
            }
            return ok("获取成功", page);
        });
    }
}
