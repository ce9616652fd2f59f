// Replacement of the app's server for tests and the start command: a buyer's store orders (each a
// GoodsOrder, made by ReplacementServer.addGoodsOrder or by StoreEndpoints): the lists by status, the
// detail, paying one order or a batch made together from the balance (held until receipt, then the
// merchant's) or through Alipay or WeChat, which never confirm here; cancelling, deleting, receipt,
// after-sales requests and reviews.
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;
import static replacement.ReplacementServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class OrderEndpoints {
    private OrderEndpoints() {}

    static void install(ReplacementServer s) {
        s.userRoute("goods/orderList", (c, u) -> {
            String status;
            switch (c.text("status")) {
                case "200": status = null; break;
                case "4": status = "0"; break;
                case "1": case "2": case "3": status = c.text("status"); break;
                default: return fail(400, "订单状态有误");
            }
            List<GoodsOrder> mine = new ArrayList<>();
            for (GoodsOrder o : s.goodsOrders()) {
                if (o.buyer.equals(u.id) && !o.deleted && (status == null || o.status.equals(status))) mine.add(o);
            }
            mine.sort((a, b) -> Long.compare(b.order, a.order));
            JsonArray list = new JsonArray();
            for (GoodsOrder o : mine) list.add(o.toJson(s, false));
            return ok("获取成功", list);
        });

        s.userRoute("goods/orderDetail", (c, u) -> {
            GoodsOrder o = mine(s, u, c.text("order_no"));
            if (o == null) return fail(400, "该订单不存在");
            return ok("获取成功", o.toJson(s, true));
        });

        s.userRoute("goods/orderPay", (c, u) -> {
            // one order (order_no), or every order made together (batch_order_no), paid together
            boolean batch = c.text("order_no").isEmpty();
            String number = batch ? c.text("batch_order_no") : c.text("order_no");
            List<GoodsOrder> paying = new ArrayList<>();
            for (GoodsOrder o : s.goodsOrders()) {
                if (o.buyer.equals(u.id) && !o.deleted && number.equals(batch ? o.batchOrderNo : o.orderNo)) paying.add(o);
            }
            if (paying.isEmpty()) return fail(400, "该订单不存在");
            BigDecimal total = BigDecimal.ZERO;
            for (GoodsOrder o : paying) {
                if (!o.status.equals("0")) return fail(400, o.status.equals("-1") ? "该订单已取消" : "该订单已支付");
                total = total.add(o.total());
            }
            if (!c.text("pay_type").equals("3")) {
                JsonObject data = WalletEndpoints.signData(c.text("pay_type"), total, "商城订单");
                return data == null ? fail(400, "请选择支付方式") : ok("下单成功", data);
            }
            ReplacementServer.Entry paid = balancePayment(s, u, total);
            if (paid == null) {
                String refusal = WalletEndpoints.payPasswordRefusal(u, c.text("pay_password"));
                if (refusal != null) return reply(400, refusal, number);
                if (total.compareTo(u.money) > 0) return reply(400, "余额不足", number);
                s.moveMoney(u, total.negate(), "商城购物", "pay");
                paid = s.ledger(u).get(0);
            }
            for (GoodsOrder o : paying) {
                o.payment = paid;
                o.status = "1";
            }
            return ok("支付成功", number);
        });

        s.userRoute("goods/cancelOrder", (c, u) -> {
            GoodsOrder o = mine(s, u, c.text("order_no"));
            if (o == null) return fail(400, "该订单不存在");
            if (!o.status.equals("0")) return fail(400, "该订单不能取消");
            o.status = "-1";
            return ok("订单已取消", null);
        });

        s.userRoute("goods/orderDel", (c, u) -> {
            GoodsOrder o = mine(s, u, c.text("order_no"));
            if (o == null) return fail(400, "该订单不存在");
            if (!o.status.equals("4") && !o.status.equals("-1")) return fail(400, "该订单不能删除");
            o.deleted = true;
            return ok("删除成功", null);
        });

        s.userRoute("goods/deliveryGoods", (c, u) -> {
            GoodsOrder o = mine(s, u, c.text("order_no"));
            if (o == null) return fail(400, "该订单不存在");
            if (!o.status.equals("2")) return fail(400, "该订单不是待收货状态");
            o.status = "3";
            s.moveMoney(s.userById(o.merchant), o.total(), "商城收入", "profit");
            return ok("确认收货成功", null);
        });

        s.userRoute("goods/saleAfterDesc", (c, u) -> {
            GoodsOrder.Child child = child(withChild(s, u, c.text("order_id")), c.text("order_id"));
            if (child == null) return fail(400, "该订单不存在");
            JsonObject data = new JsonObject();
            data.addProperty("return_status", child.returnStatus);
            data.addProperty("return_text", child.returnText);
            data.addProperty("real_amount", WalletEndpoints.money(child.amount));
            return ok("获取成功", data);
        });

        s.userRoute("goods/saleAfter", (c, u) -> {
            GoodsOrder o = withChild(s, u, c.text("order_id"));
            GoodsOrder.Child child = child(o, c.text("order_id"));
            if (child == null) return fail(400, "该订单不存在");
            if (!o.status.equals("1") && !o.status.equals("2")) return fail(400, "该订单不能申请售后");
            if (!child.returnStatus.equals("0")) return fail(400, "您已申请过售后");
            if (c.text("return_text").isEmpty()) return fail(400, "请填写退款原因");
            child.returnStatus = "1";
            child.returnText = c.text("return_text");
            return ok("申请成功,等待商家审核", null);
        });

        s.userRoute("goods/orderCommnet", (c, u) -> {
            GoodsOrder o = withChild(s, u, c.text("order_id"));
            GoodsOrder.Child child = child(o, c.text("order_id"));
            if (child == null) return fail(400, "该订单不存在");
            if (!o.status.equals("3")) return fail(400, "该订单不是待评价状态");
            if (child.review != null) return fail(400, "您已评价过该商品");
            if (c.text("content").isEmpty()) return fail(400, "请输入评价内容");
            child.review = c.text("content");
            child.star = c.text("star");
            boolean all = true;
            for (GoodsOrder.Child each : o.children) all &= each.review != null;
            if (all) o.status = "4";
            return ok("评价成功", null);
        });
    }

    /** The user's order (not deleted) with that number, or null. */
    private static GoodsOrder mine(ReplacementServer s, User u, String orderNo) {
        for (GoodsOrder o : s.goodsOrders()) if (o.orderNo.equals(orderNo) && o.buyer.equals(u.id) && !o.deleted) return o;
        return null;
    }

    /** The user's order (not deleted) holding the child order with that id, or null. */
    private static GoodsOrder withChild(ReplacementServer s, User u, String childId) {
        for (GoodsOrder o : s.goodsOrders()) if (o.buyer.equals(u.id) && !o.deleted && child(o, childId) != null) return o;
        return null;
    }

    private static GoodsOrder.Child child(GoodsOrder o, String id) {
        if (o == null) return null;
        for (GoodsOrder.Child c : o.children) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * The app pays an order (or a batch of them) from the balance with member/is_money_pay first, then
     * posts goods/orderPay without the pay password: that payment is the user's newest movement,
     * "余额支付" of the orders' total, not yet used by an order. Null when there is none.
     */
    private static ReplacementServer.Entry balancePayment(ReplacementServer s, User u, BigDecimal total) {
        List<ReplacementServer.Entry> ledger = s.ledger(u);
        if (ledger.isEmpty()) return null;
        ReplacementServer.Entry e = ledger.get(0);
        if (!e.title.equals("余额支付") || e.money.compareTo(total.negate()) != 0) return null;
        for (GoodsOrder o : s.goodsOrders()) if (o.payment == e) return null;
        return e;
    }
}
