// Replacement of the app's server for tests and the start command: the store (the seed's shops, goods,
// categories and banners): the goods lists and search, a goods page, the specs with their stock, each
// user's cart, and orders of goods or of cart rows (one a shop, with a batch number that goods/orderPay
// pays them by), which take their quantities from the stock.
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.html;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class StoreEndpoints {
    private StoreEndpoints() {}

    /** Numbers cart rows in the order they are made. */
    private static final AtomicInteger cartIds = new AtomicInteger();

    static void install(ReplacementServer s) {
        s.route("goods/goodsList", c -> ok("获取成功", list(s.goods())));

        s.route("goods/singleMerchantList", c -> {
            List<Goods> found = new ArrayList<>();
            for (Goods g : s.goods()) {
                if ((c.text("merchants_id").isEmpty() || g.shop.equals(c.text("merchants_id")))
                        && (c.text("pid").isEmpty() || g.categoryId.equals(c.text("pid")))
                        && g.title.contains(c.text("keyword"))) found.add(g);
            }
            return ok("获取成功", list(found));
        });

        s.route("goods/goodsCategory", c -> ok("获取成功", s.seed().has("goods_categories") ? s.seed().get("goods_categories") : new JsonArray()));

        s.route("extras/carousel", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.seed().has("banners") ? s.seed().getAsJsonArray("banners") : new JsonArray()) {
                JsonObject banner = e.getAsJsonObject();
                String type = banner.get("type").getAsString();
                // a page's link is made absolute; a shop is named by its mobile, answered as its user id
                String link = type.equals("3") ? s.userByMobile(banner.get("shop").getAsString()).id : banner.get("link").getAsString();
                if (type.equals("1")) link = "http://127.0.0.1:" + s.httpPort() + "/" + link;
                JsonObject item = new JsonObject();
                item.addProperty("type", type);
                item.addProperty("link", link);
                item.addProperty("content", banner.get("content").getAsString());
                item.add("list", type.equals("4") ? s.goods(link).toJson() : JsonNull.INSTANCE);
                out.add(item);
            }
            return ok("获取成功", out);
        });

        s.route("member/see", c -> {
            Goods g = s.goods(c.text("goods_id"));
            if (g == null) return html(404, Endpoints.page("未找到", "没有这件商品。"));
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                    .append(Endpoints.escape(g.title)).append("</title></head><body><h3>").append(Endpoints.escape(g.title))
                    .append("</h3><p>¥").append(WalletEndpoints.money(g.minAmount())).append("</p>");
            for (String line : g.content.split("\n")) page.append("<p>").append(Endpoints.escape(line)).append("</p>");
            for (String f : g.files) page.append("<img src=\"/").append(Endpoints.escape(f)).append("\" style=\"width:100%\">");
            return html(200, page.append("</body></html>").toString());
        });

        s.route("goods/getGoodsAttr", c -> {
            Goods g = s.goods(c.text("goods_id"));
            if (g == null) return fail(400, "商品不存在");
            synchronized (s) {
                int total = 0;
                JsonArray list = new JsonArray();
                for (Goods.Spec spec : g.specs) {
                    total += spec.num;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", spec.id);
                    o.addProperty("goods_id", g.id);
                    o.addProperty("datatext", spec.datatext);
                    o.addProperty("num", String.valueOf(spec.num));
                    o.addProperty("amount", WalletEndpoints.money(spec.amount));
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", String.valueOf(total));
                data.add("type", g.type.deepCopy());
                data.add("list", list);
                return ok("获取成功", data);
            }
        });

        s.userRoute("goods/goodsToCart", (c, u) -> {
            Goods g = s.goods(c.text("goods_id"));
            if (g == null) return fail(400, "商品不存在");
            Goods.Spec spec = g.spec(c.text("attr_id"));
            if (spec == null) return fail(400, "请选择商品规格");
            int num = count(c.text("num"));
            if (num < 1) return fail(400, "数量不能小于1");
            Goods.CartRow row = null;
            for (Goods.CartRow each : s.cart()) if (each.buyer.equals(u.id) && each.spec == spec) row = each;
            if ((row == null ? 0 : row.num) + num > spec.num) return fail(400, "库存不足");
            if (row == null) {
                s.cart().add(new Goods.CartRow(String.valueOf(cartIds.incrementAndGet()), u.id, spec, num));
            } else {
                row.num += num;
            }
            return ok("加入购物车成功", null);
        });

        s.userRoute("goods/cartList", (c, u) -> {
            Map<String, JsonArray> byShop = new LinkedHashMap<>();
            for (Goods.CartRow row : s.cart()) {
                if (!row.buyer.equals(u.id)) continue;
                Goods g = row.spec.goods;
                JsonObject o = new JsonObject();
                o.addProperty("id", row.id);
                o.addProperty("goods_id", g.id);
                o.addProperty("attr_id", row.spec.id);
                o.addProperty("title", g.title);
                o.addProperty("cover", g.files.get(0));
                o.addProperty("attr_title", row.spec.datatext);
                o.addProperty("amount", WalletEndpoints.money(row.spec.amount));
                o.addProperty("num", String.valueOf(row.num));
                byShop.computeIfAbsent(g.shop, k -> new JsonArray()).add(o);
            }
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byShop.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("merchant_id", e.getKey());
                group.addProperty("username", s.userById(e.getKey()).username);
                group.add("list", e.getValue());
                data.add(group);
            }
            return ok("获取成功", data);
        });

        s.userRoute("goods/cartModify", (c, u) -> {
            Goods.CartRow row = row(s, u, c.text("cart_id"));
            if (row == null) return fail(400, "购物车商品不存在");
            int num = count(c.text("num"));
            if (num < 1) return fail(400, "数量不能小于1");
            if (num > row.spec.num) return fail(400, "库存不足");
            row.num = num;
            return ok("修改成功", null);
        });

        s.userRoute("goods/cartDel", (c, u) -> {
            Goods.CartRow row = row(s, u, c.text("cart_id"));
            if (row == null) return fail(400, "购物车商品不存在");
            s.cart().remove(row);
            return ok("删除成功", null);
        });

        s.userRoute("goods/orderAdd", (c, u) -> {
            Map<Goods.Spec, Integer> lines = new LinkedHashMap<>();
            for (int i = 0; c.param("batch_info[" + i + "]") != null; i++) {
                JsonObject line = new JsonParser().parse(c.param("batch_info[" + i + "]")).getAsJsonObject();
                Goods g = s.goods(line.get("goods_id").getAsString());
                if (g == null) return fail(400, "商品不存在");
                Goods.Spec spec = g.spec(line.get("attr_id").getAsString());
                if (spec == null) return fail(400, "请选择商品规格");
                int num = count(line.get("num").getAsString());
                if (num < 1) return fail(400, "数量不能小于1");
                lines.merge(spec, num, Integer::sum);
            }
            String refusal = refusal(c, lines);
            if (refusal != null) return fail(400, refusal);
            return ok("下单成功", order(s, u, c, lines));
        });

        s.userRoute("goods/cartOrderAdd", (c, u) -> {
            Map<Goods.Spec, Integer> lines = new LinkedHashMap<>();
            List<Goods.CartRow> rows = new ArrayList<>();
            for (int i = 0; c.param("batch_cart[" + i + "]") != null; i++) {
                JsonObject line = new JsonParser().parse(c.param("batch_cart[" + i + "]")).getAsJsonObject();
                Goods.CartRow row = row(s, u, line.get("cart_id").getAsString());
                if (row == null) return fail(400, "购物车商品不存在");
                int num = count(line.get("num").getAsString());
                if (num < 1) return fail(400, "数量不能小于1");
                lines.merge(row.spec, num, Integer::sum);
                rows.add(row);
            }
            String refusal = refusal(c, lines);
            if (refusal != null) return fail(400, refusal);
            String batch = order(s, u, c, lines);
            s.cart().removeAll(rows);
            return ok("下单成功", batch);
        });
    }

    private static JsonArray list(List<Goods> goods) {
        JsonArray out = new JsonArray();
        for (Goods g : goods) out.add(g.toJson());
        return out;
    }

    /** The user's cart row with that id, or null. */
    private static Goods.CartRow row(ReplacementServer s, User u, String id) {
        for (Goods.CartRow row : s.cart()) if (row.id.equals(id) && row.buyer.equals(u.id)) return row;
        return null;
    }

    /** A quantity sent as digits, else 0. */
    private static int count(String text) {
        return text.matches("\\d{1,6}") ? Integer.parseInt(text) : 0;
    }

    /** Why an order of those lines (quantities of spec combinations) is refused, or null. */
    private static String refusal(Call c, Map<Goods.Spec, Integer> lines) {
        if (lines.isEmpty()) return "请选择商品";
        if (c.text("address").isEmpty()) return "请填写收货地址";
        for (Map.Entry<Goods.Spec, Integer> line : lines.entrySet()) if (line.getValue() > line.getKey().num) return "库存不足";
        return null;
    }

    /**
     * Makes an unpaid order a shop of those lines, to the recipient sent, under one new batch number
     * (answered), and takes the quantities from the stock.
     */
    private static String order(ReplacementServer s, User u, Call c, Map<Goods.Spec, Integer> lines) {
        String batch = GoodsOrder.newBatchOrderNo();
        Map<String, GoodsOrder> byShop = new LinkedHashMap<>();
        for (Map.Entry<Goods.Spec, Integer> line : lines.entrySet()) {
            Goods.Spec spec = line.getKey();
            GoodsOrder o = byShop.computeIfAbsent(spec.goods.shop, shop -> {
                GoodsOrder made = new GoodsOrder(u.id, shop, "0", c.text("username"), c.text("mobile"), c.text("address"));
                made.batchOrderNo = batch;
                return made;
            });
            o.children.add(new GoodsOrder.Child(spec, line.getValue()));
            spec.num -= line.getValue();
        }
        for (GoodsOrder o : byShop.values()) s.addGoodsOrder(o);
        return batch;
    }
}
