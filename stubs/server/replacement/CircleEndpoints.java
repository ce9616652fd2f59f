// Replacement of the app's server for tests and the start command: the work circle (the posts of a
// user and their friends, newest first and paged; a post's detail; publishing with up to nine
// pictures; comments and replies; one user's album).
package replacement;

import static replacement.ChatServer.text;
import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class CircleEndpoints {
    private CircleEndpoints() {}

    static void install(ReplacementServer s) {
        s.userRoute("friends/circleList", (c, u) -> {
            List<JsonObject> visible = new ArrayList<>();
            for (JsonObject post : s.posts()) if (sees(u, text(post, "user_id"))) visible.add(post);
            JsonArray page = new JsonArray();
            for (JsonObject post : page(visible, c)) page.add(shown(s, post));
            return ok("获取成功", page);
        });

        s.userRoute("friends/singleCircleDetail", (c, u) -> {
            JsonObject post = post(s, u, c.text("cid"));
            if (post == null) return fail(400, "该动态不存在");
            JsonArray data = new JsonArray();
            data.add(shown(s, post));
            return ok("获取成功", data);
        });

        s.userRoute("friends/circleAdd", (c, u) -> {
            if (c.text("content").isEmpty()) return fail(400, "内容不能为空");
            List<String> files = new ArrayList<>();
            for (int i = 0; c.filePath("files[" + i + "]") != null; i++) files.add(c.filePath("files[" + i + "]"));
            if (files.size() > 9) return fail(400, "最多上传9张图片");
            s.addPost(u, c.text("content"), files, System.currentTimeMillis() / 1000);
            return ok("发布成功", null);
        });

        s.userRoute("friends/circleComment", (c, u) -> {
            JsonObject post = post(s, u, c.text("cid"));
            if (post == null) return fail(400, "该动态不存在");
            if (c.text("content").isEmpty()) return fail(400, "评论内容不能为空");
            String pid = c.text("pid").isEmpty() ? "0" : c.text("pid");
            synchronized (s) {
                JsonArray comments = post.getAsJsonArray("comments");
                JsonObject answered = null;
                for (JsonElement e : comments) if (text(e.getAsJsonObject(), "id").equals(pid)) answered = e.getAsJsonObject();
                if (!pid.equals("0") && answered == null) return fail(400, "该评论不存在");
                JsonObject comment = new JsonObject();
                comment.addProperty("id", text(post, "id") + "-" + (comments.size() + 1));
                comment.addProperty("user_id", u.id);
                comment.addProperty("content", c.text("content"));
                comment.addProperty("pid", pid);
                comment.addProperty("auser_id", answered == null ? "" : text(answered, "user_id"));
                comments.add(comment);
            }
            return ok("评论成功", null);
        });

        s.userRoute("friends/circleSingle", (c, u) -> {
            User owner = s.userById(c.text("auser_id"));
            if (owner == null || !sees(u, owner.id)) return fail(400, "无权查看");
            List<JsonObject> theirs = new ArrayList<>();
            for (JsonObject post : s.posts()) if (text(post, "user_id").equals(owner.id)) theirs.add(post);
            JsonArray page = new JsonArray();
            for (JsonObject post : page(theirs, c)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", text(post, "id"));
                row.addProperty("content", text(post, "content"));
                row.add("files", post.get("files").deepCopy());
                row.addProperty("time", text(post, "create_time"));
                page.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("msg", "获取成功");
            reply.add("data", page);
            JsonObject extras = new JsonObject();
            extras.addProperty("username", owner.username);
            extras.addProperty("avatar", owner.avatar);
            reply.add("extras", extras);
            return ReplacementServer.json(200, reply);
        });
    }

    /** The user sees their own posts and their friends'. */
    private static boolean sees(User u, String writerId) {
        return writerId.equals(u.id) || u.friends.contains(writerId);
    }

    private static JsonObject post(ReplacementServer s, User u, String id) {
        for (JsonObject post : s.posts()) if (text(post, "id").equals(id) && sees(u, text(post, "user_id"))) return post;
        return null;
    }

    /** The page (start, limit) of the posts, newest first. */
    private static List<JsonObject> page(List<JsonObject> oldestFirst, Call c) {
        int start = c.text("start").matches("\\d+") ? Integer.parseInt(c.text("start")) : 0;
        int limit = c.text("limit").matches("\\d+") ? Integer.parseInt(c.text("limit")) : 10;
        List<JsonObject> out = new ArrayList<>();
        for (int i = oldestFirst.size() - 1 - start; i >= 0 && out.size() < limit; i--) out.add(oldestFirst.get(i));
        return out;
    }

    /** A post as the app reads it: the writer's name and avatar, and each comment's writer and answered writer. */
    private static JsonObject shown(ReplacementServer s, JsonObject post) {
        JsonObject row = new JsonObject();
        User writer = s.userById(text(post, "user_id"));
        row.addProperty("id", text(post, "id"));
        row.addProperty("user_id", text(post, "user_id"));
        row.addProperty("username", writer == null ? "" : writer.username);
        row.addProperty("avatar", writer == null ? "" : writer.avatar);
        row.addProperty("content", text(post, "content"));
        row.add("files", post.get("files").deepCopy());
        row.addProperty("create_time", text(post, "create_time"));
        JsonArray comments = new JsonArray();
        synchronized (s) {
            for (JsonElement e : post.getAsJsonArray("comments")) {
                JsonObject comment = e.getAsJsonObject();
                User by = s.userById(text(comment, "user_id"));
                User to = s.userById(text(comment, "auser_id"));
                JsonObject shown = new JsonObject();
                shown.addProperty("id", text(comment, "id"));
                shown.addProperty("user_id", text(comment, "user_id"));
                shown.addProperty("content", text(comment, "content"));
                shown.addProperty("pid", text(comment, "pid"));
                shown.addProperty("username", by == null ? "" : by.username);
                shown.addProperty("ausername", to == null ? "" : to.username);
                comments.add(shown);
            }
        }
        row.add("comment_user", comments);
        return row;
    }
}
