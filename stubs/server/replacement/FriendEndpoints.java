// Replacement of the app's server for tests and the start command: friends (find a user by
// mobile, requests and accepting them, the list, remarks, a friend's profile, deleting) and the
// search of one's friends and groups.
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;

final class FriendEndpoints {
    private FriendEndpoints() {}

    /** Pictures of the user's circle for their profile: the newest three, fewer where there are fewer. */
    static JsonArray album(ReplacementServer s, User u) {
        JsonArray files = new JsonArray();
        List<JsonObject> posts = s.posts();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (!ChatServer.text(posts.get(i), "user_id").equals(u.id)) continue;
            for (JsonElement f : posts.get(i).getAsJsonArray("files")) if (files.size() < 3) files.add(f);
        }
        return files;
    }

    /** The name a user sees for a friend: their remark, else the friend's own name. */
    static String nameFor(User viewer, User friend) {
        String remark = viewer.remarks.get(friend.id);
        return remark == null || remark.isEmpty() ? friend.username : remark;
    }

    private static JsonObject person(ReplacementServer s, User viewer, User u) {
        JsonObject row = new JsonObject();
        row.addProperty("id", u.id);
        row.addProperty("mobile", u.mobile);
        row.addProperty("username", viewer.friends.contains(u.id) ? nameFor(viewer, u) : u.username);
        row.addProperty("avatar", u.avatar);
        row.addProperty("is_friend", viewer.friends.contains(u.id) ? "1" : "0");
        row.addProperty("is_group", "0");
        row.add("files", album(s, u));
        return row;
    }

    static void install(ReplacementServer s) {
        s.userRoute("friends/friendSearch", (c, u) -> {
            String search = c.text("search");
            JsonArray found = new JsonArray();
            if (search.isEmpty()) return fail(400, "请输入搜索内容");
            if (c.text("type").equals("2")) {
                User other = s.userByMobile(search);
                if (other != null) found.add(person(s, u, other));
                return ok("获取成功", found);
            }
            for (String id : u.friends) {
                User friend = s.userById(id);
                if (friend != null && (nameFor(u, friend).contains(search) || friend.username.contains(search) || friend.mobile.contains(search))) {
                    found.add(person(s, u, friend));
                }
            }
            for (Group g : s.groupsOf(u)) {
                String title, edit;
                int num;
                synchronized (g) {
                    title = g.shownTitle();
                    edit = g.isEdit();
                    num = g.members.size();
                }
                if (!title.contains(search)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", g.id);
                row.addProperty("username", title);
                row.addProperty("avatar", "");
                row.addProperty("is_group", "1");
                row.addProperty("is_edit", edit);
                row.addProperty("num", String.valueOf(num));
                found.add(row);
            }
            return ok("获取成功", found);
        });

        s.userRoute("friends/friendAdd", (c, u) -> {
            User other = s.userByMobile(c.text("mobile"));
            if (other == null) return fail(400, "该用户不存在");
            if (other == u) return fail(400, "不能添加自己为好友");
            if (u.friends.contains(other.id)) return fail(400, "对方已是你的好友");
            for (JsonObject r : other.friendRequests) {
                if (r.get("auser_id").getAsString().equals(u.id) && r.get("status").getAsString().equals("0")) {
                    r.addProperty("content", c.text("content"));
                    return ok("好友申请已发送", null);
                }
            }
            JsonObject request = new JsonObject();
            request.addProperty("auser_id", u.id);
            request.addProperty("content", c.text("content"));
            request.addProperty("status", "0");
            other.friendRequests.add(request);
            return ok("好友申请已发送", null);
        });

        s.userRoute("friends/friendNewList", (c, u) -> {
            JsonArray list = new JsonArray();
            for (int i = u.friendRequests.size() - 1; i >= 0; i--) {
                JsonObject r = u.friendRequests.get(i);
                User from = s.userById(r.get("auser_id").getAsString());
                if (from == null) continue;
                JsonObject row = r.deepCopy();
                row.addProperty("username", from.username);
                row.addProperty("avatar", from.avatar);
                list.add(row);
            }
            return ok("获取成功", list);
        });

        s.userRoute("friends/addfriend", (c, u) -> {
            for (JsonObject r : u.friendRequests) {
                if (r.get("auser_id").getAsString().equals(c.text("auser_id")) && r.get("status").getAsString().equals("0")) {
                    r.addProperty("status", "1");
                    User from = s.userById(c.text("auser_id"));
                    if (from != null) s.makeFriends(u, from);
                    return ok("已添加好友", null);
                }
            }
            return fail(400, "好友申请不存在");
        });

        s.userRoute("friends/friendList", (c, u) -> {
            JsonArray list = new JsonArray();
            for (String id : u.friends) {
                User friend = s.userById(id);
                if (friend == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("auser_id", friend.id);
                row.addProperty("username", nameFor(u, friend));
                row.addProperty("avatar", friend.avatar);
                list.add(row);
            }
            return ok("获取成功", list);
        });

        s.userRoute("friends/friendModify", (c, u) -> {
            if (!u.friends.contains(c.text("auser_id"))) return fail(400, "对方不是你的好友");
            u.remarks.put(c.text("auser_id"), c.text("remark"));
            return ok("修改成功", null);
        });

        s.userRoute("friends/friendInfo", (c, u) -> {
            User friend = s.userById(c.text("auser_id"));
            if (friend == null || !u.friends.contains(friend.id)) return fail(400, "对方不是你的好友");
            JsonObject data = person(s, u, friend);
            data.addProperty("username", friend.username);
            data.addProperty("remark", u.remarks.getOrDefault(friend.id, ""));
            return ok("获取成功", data);
        });

        s.userRoute("friends/friendDel", (c, u) -> {
            User friend = s.userById(c.text("auser_id"));
            if (friend == null || !u.friends.contains(friend.id)) return fail(400, "对方不是你的好友");
            u.friends.remove(friend.id);
            friend.friends.remove(u.id);
            u.remarks.remove(friend.id);
            friend.remarks.remove(u.id);
            return ok("删除成功", null);
        });
    }
}
