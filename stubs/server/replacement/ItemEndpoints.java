// Replacement of the app's server for tests and the start command: orders of second-hand items
// (an item is sold once: ordering, paying from the balance or through Alipay or WeChat, which
// never confirm here; cancelling an unpaid order; shipping, receipt, refunds; delisting).
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;
import static replacement.ReplacementServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class ItemEndpoints {
    private ItemEndpoints() {}

    static void install(ReplacementServer s) {
        s.userRoute("forum/orderdown", (c, u) -> {
            Post p = item(s, c.text("fid"));
            if (p == null) return fail(400, "该物品不存在");
            if (p.delisted) return fail(400, "该物品已下架");
            if (p.userId.equals(u.id)) return fail(400, "不能购买自己发布的物品");
            if (p.order != null) return fail(400, "该物品已被购买");
            if (!c.text("pay_type").matches("[124]")) return fail(400, "请选择支付方式");
            if (c.text("to_sh_name").isEmpty() || c.text("to_sh_mobile").isEmpty() || c.text("to_sh_addres").isEmpty())
                return fail(400, "请添加收货地址");
            if (WalletEndpoints.amount(p.price) == null) return fail(400, "该物品价格有误");
            p.order = new Post.Order(u.id, c.text("to_sh_name"), c.text("to_sh_mobile"), c.text("to_sh_addres"), p.price);
            return pay(s, u, p, c.text("pay_type"), c.text("pay_password"));
        });

        s.userRoute("forum/againorderdown", (c, u) -> {
            Post p = bought(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            if (p.order.paid) return fail(400, "该订单已支付");
            if (!c.text("pay_type").matches("[124]")) return fail(400, "请选择支付方式");
            return pay(s, u, p, c.text("pay_type"), c.text("pay_password"));
        });

        s.userRoute("forum/myorderdown", (c, u) -> {
            Post p = bought(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            JsonObject data = new JsonObject();
            data.addProperty("to_sh_name", p.order.toShName);
            data.addProperty("to_sh_mobile", p.order.toShMobile);
            data.addProperty("to_sh_addres", p.order.toShAddres);
            data.addProperty("title", p.title);
            data.addProperty("to_amount", p.order.amount);
            JsonArray files = new JsonArray();
            for (String f : p.files) files.add(f);
            data.add("files", files);
            return ok("获取成功", data);
        });

        s.userRoute("member/mygoods", (c, u) -> {
            List<Post> mine = new ArrayList<>();
            for (Post p : s.forumPosts()) if (p.order != null && p.order.buyer.equals(u.id)) mine.add(p);
            mine.sort((a, b) -> Long.compare(b.order.order, a.order.order));
            JsonArray page = new JsonArray();
            for (Post p : WorkEndpoints.page(mine, c)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", p.id);
                row.addProperty("title", p.title);
                row.addProperty("price", p.order.amount);
                row.addProperty("goods_status", p.itemStatus());
                row.addProperty("return_status", p.order.returnStatus);
                row.addProperty("user_id", p.userId);
                row.addProperty("files", p.files.isEmpty() ? "" : p.files.get(0));
                page.add(row);
            }
            return ok("获取成功", page);
        });

        s.userRoute("member/order_cancel", (c, u) -> {
            Post p = bought(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            if (p.order.paid) return fail(400, "该订单已支付,不能取消");
            if (c.text("content").isEmpty()) return fail(400, "请填写取消原因");
            p.order = null;
            return ok("订单已取消", null);
        });

        s.userRoute("member/refund", (c, u) -> {
            Post p = bought(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            String status = p.itemStatus();
            if (!status.equals("3") && !status.equals("4")) return fail(400, "该订单不能申请退款");
            if (!p.order.returnStatus.equals("0")) return fail(400, "您已申请过退款");
            if (c.text("content").isEmpty()) return fail(400, "请填写退款原因");
            p.order.returnStatus = "1";
            p.order.refundReason = c.text("content");
            return ok("申请成功,等待卖家审核", null);
        });

        s.userRoute("member/seerefund", (c, u) -> {
            Post p = sold(s, u, c.text("fid"));
            if (p == null) return fail(400, "无权查看");
            if (p.order.returnStatus.equals("0")) return fail(400, "买家未申请退款");
            return ok("获取成功", p.order.refundReason);
        });

        s.userRoute("member/return_ys", (c, u) -> {
            Post p = sold(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            if (!p.order.returnStatus.equals("1")) return fail(400, "没有待审核的退款申请");
            switch (c.text("type")) {
                case "1":
                    s.moveMoney(s.userById(p.order.buyer), new BigDecimal(p.order.amount), "物品退款", "refund");
                    p.order.returnStatus = "2";
                    return ok("已同意退款", null);
                case "2":
                    p.order.returnStatus = "3";
                    return ok("已拒绝退款", null);
                default:
                    return fail(400, "审核类型有误");
            }
        });

        s.route("extras/logistics", c -> ok("获取成功", s.seed().has("logistics") ? s.seed().get("logistics") : new JsonArray()));

        s.userRoute("member/confirmation", (c, u) -> {
            Post p = sold(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            if (!p.itemStatus().equals("3")) return fail(400, "该订单不是待发货状态");
            if (p.order.returnStatus.equals("2")) return fail(400, "该订单已退款");
            if (c.text("odd_numbers").isEmpty()) return fail(400, "请输入快递单号");
            if (c.text("logistics").isEmpty()) return fail(400, "请选择物流公司");
            p.order.oddNumbers = c.text("odd_numbers");
            p.order.logistics = c.text("logistics");
            p.order.shipTime = System.currentTimeMillis();
            return ok("发货成功", null);
        });

        s.userRoute("member/seelogistics", (c, u) -> {
            Post p = bought(s, u, c.text("fid"));
            if (p == null) p = sold(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            if (p.order.shipTime == 0) return fail(400, "该订单尚未发货");
            JsonObject data = new JsonObject();
            data.addProperty("logistics", p.order.logistics);
            data.addProperty("fw_time", WorkEndpoints.time(p.order.shipTime));
            data.addProperty("odd_numbers", p.order.oddNumbers);
            return ok("获取成功", data);
        });

        s.userRoute("member/goods_receipt", (c, u) -> {
            Post p = bought(s, u, c.text("fid"));
            if (p == null) return fail(400, "该订单不存在");
            if (!p.itemStatus().equals("4")) return fail(400, "该订单不是待收货状态");
            if (p.order.returnStatus.equals("1")) return fail(400, "退款审核中,不能确认收货");
            if (p.order.returnStatus.equals("2")) return fail(400, "该订单已退款");
            p.order.received = true;
            s.moveMoney(s.userById(p.userId), new BigDecimal(p.order.amount), "物品收入", "profit");
            return ok("确认收货成功", null);
        });

        s.userRoute("member/seepaixia", (c, u) -> {
            Post p = sold(s, u, c.text("fid"));
            if (p == null) return fail(400, "该物品暂无订单");
            JsonObject data = new JsonObject();
            data.addProperty("username", s.userById(p.order.buyer).username);
            data.addProperty("to_time", WorkEndpoints.time(p.order.time));
            data.addProperty("to_sh_name", p.order.toShName);
            data.addProperty("to_sh_addres", p.order.toShAddres);
            data.addProperty("to_sh_mobile", p.order.toShMobile);
            return ok("获取成功", data);
        });

        s.userRoute("member/mylower", (c, u) -> {
            Post p = item(s, c.text("fid"));
            if (p == null || p.delisted || !p.userId.equals(u.id)) return fail(400, "该物品不存在");
            if (p.order != null) return fail(400, "该物品已被购买,不能下架");
            p.delisted = true;
            return ok("下架成功", null);
        });
    }

    /**
     * Pays the caller's unpaid order of the item: from the balance with the pay password ("4"; a
     * refusal keeps the order unpaid and answers the item's id), or Alipay's or WeChat's sign data.
     */
    private static ReplacementServer.Reply pay(ReplacementServer s, User u, Post p, String payType, String password) {
        BigDecimal amount = new BigDecimal(p.order.amount);
        if (!payType.equals("4")) return ok("下单成功", WalletEndpoints.signData(payType, amount, p.title));
        String refusal = WalletEndpoints.payPasswordRefusal(u, password);
        if (refusal != null) return reply(400, refusal, p.id);
        if (amount.compareTo(u.money) > 0) return reply(400, "余额不足", p.id);
        s.moveMoney(u, amount.negate(), "购买物品", "pay");
        p.order.paid = true;
        return ok("支付成功", p.id);
    }

    /** The published item with that id, or null. */
    private static Post item(ReplacementServer s, String id) {
        for (Post p : s.forumPosts()) if (p.id.equals(id) && p.paid && p.forum.equals("2")) return p;
        return null;
    }

    /** The item with that id if the user ordered it, or null. */
    private static Post bought(ReplacementServer s, User u, String id) {
        Post p = item(s, id);
        return p != null && p.order != null && p.order.buyer.equals(u.id) ? p : null;
    }

    /** The user's own item with that id if it has an order, or null. */
    private static Post sold(ReplacementServer s, User u, String id) {
        Post p = item(s, id);
        return p != null && p.order != null && p.userId.equals(u.id) ? p : null;
    }
}
