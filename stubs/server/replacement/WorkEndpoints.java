// Replacement of the app's server for tests and the start command: work and item posts (the
// publishing fee; publishing free with the deposit, from the balance, or through Alipay or WeChat,
// which never confirm here; the lists near a place; a post's detail; applying, choosing the worker,
// the wage, completing, the two reviews and the users' ratings; an item buyer's review; item
// orders are ItemEndpoints).
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;
import static replacement.ReplacementServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WorkEndpoints {
    private WorkEndpoints() {}

    static void install(ReplacementServer s) {
        s.route("extras/releasecost", c -> ok("获取成功", WalletEndpoints.money(fee(s))));

        s.userRoute("member/is_bond_money", (c, u) -> ok("获取成功", u.isBond.equals("1") ? "1" : "0"));

        s.userRoute("forum/addforum", (c, u) -> {
            if (c.text("title").isEmpty()) return fail(400, "请输入标题");
            if (c.text("content").isEmpty()) return fail(400, "请输入内容");
            if (c.text("category_id").isEmpty()) return fail(400, "请选择分类");
            String payType = c.text("pay_type");
            if (!payType.matches("[1245]")) return fail(400, "请选择支付方式");
            if (payType.equals("5") && !u.isBond.equals("1")) return fail(400, "请先缴纳保证金");
            Post post = new Post();
            post.userId = u.id;
            post.forum = c.text("forum");
            post.workType = c.text("work_type");
            post.categoryId = c.text("category_id");
            post.title = c.text("title");
            post.content = c.text("content");
            post.mobile = c.text("mobile");
            post.address = c.text("address");
            post.lng = c.text("lng");
            post.lat = c.text("lat");
            post.meetTime = c.text("meet_time");
            post.price = c.text("price");
            post.salaryOne = c.text("salary_one");
            post.salaryTwo = c.text("salary_two");
            for (int i = 0; c.filePath("files[" + i + "]") != null; i++) post.files.add(c.filePath("files[" + i + "]"));
            s.addForumPost(post);
            switch (payType) {
                case "5":
                    post.paid = true;
                    return ok("发布成功", post.id);
                case "4":
                    return payFee(s, u, post, c.text("pay_password"));
                default:
                    // The fee is charged only through WalletEndpoints.signData, whose Alipay and
                    // WeChat data the real pay SDKs cannot complete. A post published with pay
                    // type 1 or 2 therefore keeps paid false, and the feed, detail and apply
                    // routes skip it.
                    return ok("下单成功", WalletEndpoints.signData(payType, fee(s), "发布费用"));
            }
        });

        s.userRoute("forum/money_pay", (c, u) -> {
            Post post = null;
            for (Post p : s.forumPosts()) if (p.id.equals(c.text("fid")) && p.userId.equals(u.id)) post = p;
            if (post == null) return fail(400, "该信息不存在");
            if (post.paid) return fail(400, "该信息已支付");
            return payFee(s, u, post, c.text("pay_password"));
        });

        s.route("forum/forumList", c -> {
            Double lng = number(c.text("lng")), lat = number(c.text("lat")), within = number(c.text("distance"));
            boolean located = lng != null && lat != null;
            List<Post> found = new ArrayList<>();
            Map<Post, Long> metres = new HashMap<>();
            synchronized (s) {
                List<Post> all = s.forumPosts();
                for (int i = all.size() - 1; i >= 0; i--) {
                    Post p = all.get(i);
                    String kind = p.forum.equals("2") ? "4" : p.workType;
                    String open = p.forum.equals("2") ? p.itemStatus() : p.stage();
                    if (!p.paid || p.delisted || !open.equals("1") || !kind.equals(c.text("type"))) continue;
                    if (!c.text("category_id").isEmpty() && !c.text("category_id").equals(p.categoryId)) continue;
                    if (!p.title.contains(c.text("text")) && !p.content.contains(c.text("text"))) continue;
                    Double pLng = number(p.lng), pLat = number(p.lat);
                    Long distance = located && pLng != null && pLat != null ? metres(lng, lat, pLng, pLat) : null;
                    if (located && within != null && within > 0 && (distance == null || distance > within)) continue;
                    metres.put(p, distance == null ? 0L : distance);
                    found.add(p);
                }
                if (c.text("sort").equals("distance")) found.sort(Comparator.comparing(metres::get));
                JsonArray page = new JsonArray();
                for (Post p : page(found, c)) {
                    User poster = s.userById(p.userId);
                    JsonObject row = new JsonObject();
                    row.addProperty("id", p.id);
                    row.addProperty("user_id", p.userId);
                    row.addProperty("title", p.title);
                    row.addProperty("money", p.money());
                    row.addProperty("address", p.address);
                    row.addProperty("distance", String.valueOf(metres.get(p)));
                    row.addProperty("create_time", time(p.createTime));
                    row.addProperty("username", poster.username);
                    row.addProperty("avatar", poster.avatar);
                    row.addProperty("category_title", categoryTitle(s, p));
                    page.add(row);
                }
                return ok("获取成功", page);
            }
        });

        s.route("forum/seeforum", c -> {
            synchronized (s) {
                Post p = published(s, c.text("fid"));
                if (p == null) return fail(400, "该信息不存在");
                p.browse++;
                User poster = s.userById(p.userId);
                JsonObject data = new JsonObject();
                data.addProperty("id", p.id);
                data.addProperty("user_id", p.userId);
                data.addProperty("title", p.title);
                data.addProperty("content", p.content);
                data.addProperty("money", p.money());
                data.addProperty("address", p.address);
                data.addProperty("mobile", p.mobile);
                data.addProperty("num", String.valueOf(p.applicants.size()));
                data.addProperty("browse_number", String.valueOf(p.browse));
                data.addProperty("create_time", time(p.createTime));
                JsonArray files = new JsonArray();
                for (String f : p.files) files.add(f);
                data.add("files", files);
                data.addProperty("username", poster.username);
                data.addProperty("avatar", poster.avatar);
                data.addProperty("star", star(s, poster.id));
                data.addProperty("user_type", poster.userType.equals("2") ? "企业" : "个人");
                data.addProperty("shop_name", poster.shopName);
                data.addProperty("scale", poster.scale);
                data.addProperty("industry", poster.industry);
                data.addProperty("introduction", poster.introduction);
                return ok("获取成功", data);
            }
        });

        s.userRoute("forum/delivery", (c, u) -> {
            Post p = published(s, c.text("fid"));
            if (p == null) return fail(400, "该工作不存在");
            if (p.userId.equals(u.id)) return fail(400, "不能申请自己发布的工作");
            if (p.applicants.containsKey(u.id)) return fail(400, "您已申请过该工作");
            if (!p.stage().equals("1")) return fail(400, "该工作已有人接单");
            p.apply(u.id);
            return ok("申请成功", null);
        });

        s.userRoute("member/seedelivery", (c, u) -> {
            Post p = own(s, u, c.text("fid"));
            if (p == null) return fail(400, "无权查看");
            JsonArray data = new JsonArray();
            for (String id : p.applicants.keySet()) {
                User a = s.userById(id);
                JsonObject row = new JsonObject();
                row.addProperty("user_id", a.id);
                row.addProperty("username", a.username);
                row.addProperty("avatar", a.avatar);
                row.addProperty("mobile", a.mobile);
                row.addProperty("star", star(s, a.id));
                row.addProperty("status", a.id.equals(p.worker) ? "2" : "1");
                data.add(row);
            }
            return withExtras("获取成功", data, p.stage());
        });

        s.userRoute("member/qddelivery", (c, u) -> {
            Post p = own(s, u, c.text("fid"));
            if (p == null) return fail(400, "该工作不存在");
            if (!p.stage().equals("1")) return fail(400, "已选择过工作者");
            if (!p.applicants.containsKey(c.text("auser_id"))) return fail(400, "该用户未申请此工作");
            p.worker = c.text("auser_id");
            return ok("选择成功", null);
        });

        s.userRoute("member/paywages", (c, u) -> {
            Post p = own(s, u, c.text("fid"));
            if (p == null) return fail(400, "该工作不存在");
            if (p.worker.isEmpty()) return fail(400, "请先选择工作者");
            if (p.wagePaid) return fail(400, "工资已支付");
            BigDecimal wage = WalletEndpoints.amount(p.wage());
            if (wage == null) return fail(400, "工资金额有误");
            if (c.text("pay_type").equals("4")) {
                String refusal = WalletEndpoints.payPasswordRefusal(u, c.text("pay_password"));
                if (refusal != null) return fail(400, refusal);
                if (wage.compareTo(u.money) > 0) return fail(400, "余额不足");
                s.moveMoney(u, wage.negate(), "支付工资", "pay");
                s.moveMoney(s.userById(p.worker), wage, "工资", "profit");
                p.wagePaid = true;
                return ok("支付成功", null);
            }
            JsonObject sign = WalletEndpoints.signData(c.text("pay_type"), wage, "工资");
            if (sign == null) return fail(400, "请选择支付方式");
            return ok("下单成功", sign);
        });

        s.userRoute("member/completed", (c, u) -> {
            Post p = published(s, c.text("fid"));
            if (p == null || !p.worker.equals(u.id)) return fail(400, "您不是该工作的工作者");
            if (p.completed) return fail(400, "该工作已完工");
            p.completed = true;
            return ok("已完工", null);
        });

        s.userRoute("member/evaluate", (c, u) -> {
            Post p = published(s, c.text("fid"));
            if (p == null) return fail(400, "该工作不存在");
            if (c.text("content").isEmpty()) return fail(400, "请输入评价内容");
            Double star = number(c.text("star"));
            if (star == null || star < 0 || star > 5) return fail(400, "请选择星级");
            String type = c.text("type"), to = c.text("auser_id");
            if (type.equals("1")) {
                if (!p.userId.equals(u.id) || !p.worker.equals(to)) return fail(400, "无权评价");
                if (!p.wagePaid) return fail(400, "请先支付工资");
                if (p.review("1") != null) return fail(400, "您已评价过");
            } else if (type.equals("2")) {
                if (!p.worker.equals(u.id) || !p.userId.equals(to)) return fail(400, "无权评价");
                if (p.review("2") != null) return fail(400, "您已评价过");
                if (!p.workStatus(u.id).equals("4")) return fail(400, "完工并收到工资后才能评价");
            } else if (type.equals("3")) {
                if (p.order == null || !p.order.buyer.equals(u.id) || !p.userId.equals(to)) return fail(400, "无权评价");
                if (p.review("3") != null) return fail(400, "您已评价过");
                if (!p.itemStatus().equals("5")) return fail(400, "确认收货后才能评价");
            } else {
                return fail(400, "评价类型有误");
            }
            p.reviews.add(new Post.Review(u.id, to, type, c.text("content"), c.text("star")));
            return ok("评价成功", null);
        });

        s.userRoute("member/see_comment", (c, u) -> {
            Post p = published(s, c.text("fid"));
            if (p == null) return fail(400, "该工作不存在");
            JsonArray data = new JsonArray();
            for (Post.Review r : p.reviews) if (r.type.equals(c.text("type"))) data.add(review(s, r));
            return withExtras("获取成功", data, String.valueOf(publishedCount(s, u.id)));
        });

        s.userRoute("member/myrelease", (c, u) -> {
            List<Post> mine = new ArrayList<>();
            List<Post> all = s.forumPosts();
            for (int i = all.size() - 1; i >= 0; i--) {
                Post p = all.get(i);
                if (p.paid && !p.delisted && p.userId.equals(u.id) && p.forum.equals(c.text("type"))) mine.add(p);
            }
            JsonArray page = new JsonArray();
            for (Post p : page(mine, c)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", p.id);
                row.addProperty("title", p.title);
                row.addProperty("money", p.money());
                row.addProperty("status", p.forum.equals("2") ? p.itemStatus() : p.stage());
                row.addProperty("num", String.valueOf(p.applicants.size()));
                if (p.forum.equals("2")) {
                    row.addProperty("price", p.price);
                    row.addProperty("return_status", p.order == null ? "0" : p.order.returnStatus);
                }
                row.addProperty("create_time", time(p.createTime));
                page.add(row);
            }
            return ok("获取成功", page);
        });

        s.userRoute("member/mywork", (c, u) -> {
            List<Post> applied = new ArrayList<>();
            for (Post p : s.forumPosts()) if (p.applicants.containsKey(u.id)) applied.add(p);
            applied.sort((a, b) -> Long.compare(b.applicants.get(u.id), a.applicants.get(u.id)));
            JsonArray page = new JsonArray();
            for (Post p : page(applied, c)) {
                User poster = s.userById(p.userId);
                JsonObject row = new JsonObject();
                row.addProperty("id", p.id);
                row.addProperty("title", p.title);
                row.addProperty("price", p.money());
                row.addProperty("work_status", p.workStatus(u.id));
                row.addProperty("username", poster.username);
                row.addProperty("avatar", poster.avatar);
                row.addProperty("user_id", poster.id);
                row.addProperty("mobile", poster.mobile);
                page.add(row);
            }
            return ok("获取成功", page);
        });

        s.userRoute("member/userevaluate", (c, u) -> {
            User who = c.text("auser_id").isEmpty() ? u : s.userById(c.text("auser_id"));
            if (who == null) return fail(400, "该用户不存在");
            JsonArray reviews = new JsonArray();
            // type 1: the reviews received for works (evaluate types 1 and 2); type 2: for items (type 3)
            for (Post.Review r : received(s, who.id)) if (c.text("type").equals(r.type.equals("3") ? "2" : "1")) reviews.add(review(s, r));
            JsonObject data = new JsonObject();
            data.addProperty("username", who.username);
            data.addProperty("avatar", who.avatar);
            data.addProperty("sex", who.sex);
            data.addProperty("singular", String.valueOf(publishedCount(s, who.id)));
            data.addProperty("star", star(s, who.id));
            data.add("review_list", reviews);
            return ok("获取成功", data);
        });
    }

    /** The publishing fee, as the back office set it in the seed. */
    private static BigDecimal fee(ReplacementServer s) {
        return new BigDecimal(s.seed().has("release_cost") ? s.seed().get("release_cost").getAsString() : "0");
    }

    /** Pays the post's fee from the balance and publishes it; a refusal carries the post's id. */
    private static ReplacementServer.Reply payFee(ReplacementServer s, User u, Post post, String password) {
        String refusal = WalletEndpoints.payPasswordRefusal(u, password);
        if (refusal != null) return reply(400, refusal, post.id);
        BigDecimal fee = fee(s);
        if (fee.compareTo(u.money) > 0) return reply(400, "余额不足", post.id);
        s.moveMoney(u, fee.negate(), "发布费用", "pay");
        post.paid = true;
        return ok("发布成功", post.id);
    }

    /** The published post with that id, or null. */
    private static Post published(ReplacementServer s, String id) {
        for (Post p : s.forumPosts()) if (p.id.equals(id) && p.paid) return p;
        return null;
    }

    /** The user's own published post with that id, or null. */
    private static Post own(ReplacementServer s, User u, String id) {
        Post p = published(s, id);
        return p != null && p.userId.equals(u.id) ? p : null;
    }

    /** How many published posts the user has. */
    private static int publishedCount(ReplacementServer s, String userId) {
        int n = 0;
        for (Post p : s.forumPosts()) if (p.paid && p.userId.equals(userId)) n++;
        return n;
    }

    /** The reviews the user received, newest first. */
    private static List<Post.Review> received(ReplacementServer s, String userId) {
        List<Post.Review> out = new ArrayList<>();
        for (Post p : s.forumPosts()) for (Post.Review r : p.reviews) if (r.to.equals(userId)) out.add(r);
        out.sort((a, b) -> Long.compare(b.order, a.order));
        return out;
    }

    /** The user's rating: the average star of the reviews they received x100, "0" with none. */
    private static String star(ReplacementServer s, String userId) {
        List<Post.Review> reviews = received(s, userId);
        double sum = 0;
        for (Post.Review r : reviews) sum += Double.parseDouble(r.star);
        return reviews.isEmpty() ? "0" : String.valueOf(Math.round(sum * 100 / reviews.size()));
    }

    /** A review as the app reads it, with its writer's name and avatar. */
    private static JsonObject review(ReplacementServer s, Post.Review r) {
        User by = s.userById(r.from);
        JsonObject row = new JsonObject();
        row.addProperty("username", by.username);
        row.addProperty("avatar", by.avatar);
        row.addProperty("content", r.content);
        row.addProperty("create_time", time(r.time));
        row.addProperty("star", r.star);
        return row;
    }

    /** The title of the post's category in the seed (work categories type "1", item ones "2"). */
    private static String categoryTitle(ReplacementServer s, Post p) {
        JsonArray all = s.seed().has("categories") ? s.seed().getAsJsonArray("categories") : new JsonArray();
        for (JsonElement e : all) {
            JsonObject cat = e.getAsJsonObject();
            if (cat.get("id").getAsString().equals(p.categoryId) && cat.get("type").getAsString().equals(p.forum))
                return cat.get("title").getAsString();
        }
        return "";
    }

    /** A reply whose data comes with extras. */
    private static ReplacementServer.Reply withExtras(String msg, JsonArray data, String extras) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", msg);
        o.add("data", data);
        o.addProperty("extras", extras);
        return ReplacementServer.json(200, o);
    }

    /** The page (start, limit) of the list. */
    static <T> List<T> page(List<T> list, Call c) {
        int start = c.text("start").matches("\\d+") ? Integer.parseInt(c.text("start")) : 0;
        int limit = c.text("limit").matches("\\d+") ? Integer.parseInt(c.text("limit")) : 10;
        return list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size()));
    }

    private static Double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The distance between two places in whole metres (haversine). */
    private static long metres(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
