// Replacement of the app's server for tests and the start command: one store order of a buyer from
// a merchant, with its goods (child orders), each with its after-sales request and review.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A store order: status "0" unpaid, "1" paid (to ship), "2" shipped (to receive), "3" received (to
 * review), "4" done, "-1" cancelled by the buyer. Fields are changed only while holding the server's lock.
 */
public final class GoodsOrder {
    /** Numbers orders and child orders in the order they are made. */
    private static final AtomicLong ORDER = new AtomicLong();

    /**
     * One line of the order: the goods' id, title, cover, spec values (attr_title) and price times
     * num; the after-sales request ("0" none, "1" asked, "2" agreed, "3" refused) with the buyer's
     * reason; the buyer's review.
     */
    public static final class Child {
        public final String id, goodsId, title, cover, attrTitle;
        public final int num;
        public final BigDecimal amount;
        public String returnStatus = "0", returnText = "";
        /** The review's text and star, null until the buyer reviews it. */
        public String review, star;

        /** A line of goods that are not on sale in the store (a test's order): its goods id is its own id. */
        Child(String title, BigDecimal price, int num) {
            id = String.valueOf(ORDER.incrementAndGet());
            goodsId = id;
            this.title = title;
            cover = "seed/splash.png";
            attrTitle = "";
            this.num = num;
            amount = price.multiply(BigDecimal.valueOf(num));
        }

        /** A line of a spec combination of goods on sale. */
        Child(Goods.Spec spec, int num) {
            id = String.valueOf(ORDER.incrementAndGet());
            goodsId = spec.goods.id;
            title = spec.goods.title;
            cover = spec.goods.files.get(0);
            attrTitle = spec.datatext;
            this.num = num;
            amount = spec.amount.multiply(BigDecimal.valueOf(num));
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("goods_id", goodsId);
            o.addProperty("goods_title", title);
            o.addProperty("num", String.valueOf(num));
            o.addProperty("real_amount", WalletEndpoints.money(amount));
            o.addProperty("goods_cover", cover);
            o.addProperty("attr_title", attrTitle);
            return o;
        }
    }

    public final String orderNo, buyer, merchant, username, mobile, address;
    final long order = ORDER.incrementAndGet();
    public String status;
    public final List<Child> children = new ArrayList<>();
    /** The buyer deleted it from their lists. */
    public boolean deleted;
    /** The buyer's balance payment, null unless paid from the balance. */
    public ReplacementServer.Entry payment;
    /** The number shared by the orders made by one goods/orderAdd or goods/cartOrderAdd, null for others. */
    public String batchOrderNo;

    GoodsOrder(String buyer, String merchant, String status, String username, String mobile, String address) {
        orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", order % 10000);
        this.buyer = buyer;
        this.merchant = merchant;
        this.status = status;
        this.username = username;
        this.mobile = mobile;
        this.address = address;
    }

    /** A new number for the orders made together, paid together by goods/orderPay's batch_order_no. */
    static String newBatchOrderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ORDER.incrementAndGet() % 10000);
    }

    BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO;
        for (Child c : children) total = total.add(c.amount);
        return total;
    }

    int num() {
        int num = 0;
        for (Child c : children) num += c.num;
        return num;
    }

    String statusTag() {
        switch (status) {
            case "0": return "等待买家付款";
            case "1": return "卖家未发货";
            case "2": return "卖家已发货";
            case "3": return "待评价";
            case "4": return "交易成功";
            default: return "买家取消订单";
        }
    }

    /** The order as goods/orderList shows it, or with its address, tag and merchant as goods/orderDetail does. */
    JsonObject toJson(ReplacementServer s, boolean detail) {
        User merchantUser = s.userById(merchant);
        JsonObject o = new JsonObject();
        o.addProperty("order_no", orderNo);
        o.addProperty("status", status);
        if (detail) {
            o.addProperty("status_tag", statusTag());
            o.addProperty("username", username);
            o.addProperty("mobile", mobile);
            o.addProperty("address", address);
            JsonObject merchantJson = new JsonObject();
            merchantJson.addProperty("id", merchantUser.id);
            merchantJson.addProperty("username", merchantUser.username);
            merchantJson.addProperty("avatar", merchantUser.avatar);
            o.add("merchant", merchantJson);
        } else {
            o.addProperty("username", merchantUser.username);
        }
        o.addProperty("num", String.valueOf(num()));
        o.addProperty("total", WalletEndpoints.money(total()));
        JsonArray children = new JsonArray();
        for (Child c : this.children) children.add(c.toJson());
        o.add("child_order", children);
        return o;
    }
}
