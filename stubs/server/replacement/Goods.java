// Replacement of the app's server for tests and the start command: a store goods item of a shop (from
// the seed) with its spec combinations, each with its stock and price, and the rows of the users' carts.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A goods item on sale. Stock and cart rows are changed only while holding the server's lock. */
public final class Goods {
    /** One spec combination (the app's attr): its values joined with "," (datatext), stock (num) and unit price. */
    public static final class Spec {
        public final String id, datatext;
        public final Goods goods;
        public final BigDecimal amount;
        public int num;

        Spec(Goods goods, JsonObject seed) {
            this.goods = goods;
            id = seed.get("id").getAsString();
            datatext = seed.get("datatext").getAsString();
            num = Integer.parseInt(seed.get("num").getAsString());
            amount = new BigDecimal(seed.get("amount").getAsString());
        }
    }

    /** A row of a user's cart: num of one spec combination. */
    public static final class CartRow {
        public final String id, buyer;
        public final Spec spec;
        public int num;

        CartRow(String id, String buyer, Spec spec, int num) {
            this.id = id;
            this.buyer = buyer;
            this.spec = spec;
            this.num = num;
        }
    }

    public final String id, shop, categoryId, title, content;
    public final List<String> files = new ArrayList<>();
    /** Each spec with its values: [{title, value: [...]}], as the app reads it. */
    public final JsonArray type;
    public final List<Spec> specs = new ArrayList<>();

    /** The seed's goods item, sold by the shop with that user id. */
    Goods(JsonObject seed, String shop) {
        id = seed.get("id").getAsString();
        this.shop = shop;
        categoryId = seed.get("category_id").getAsString();
        title = seed.get("title").getAsString();
        content = seed.get("content").getAsString();
        for (JsonElement f : seed.getAsJsonArray("files")) files.add(f.getAsString());
        JsonObject specSeed = seed.getAsJsonObject("specs");
        type = specSeed.getAsJsonArray("type");
        for (JsonElement e : specSeed.getAsJsonArray("list")) specs.add(new Spec(this, e.getAsJsonObject()));
    }

    /** The combination with that id, or null. */
    Spec spec(String attrId) {
        for (Spec s : specs) if (s.id.equals(attrId)) return s;
        return null;
    }

    BigDecimal minAmount() {
        BigDecimal min = specs.get(0).amount;
        for (Spec s : specs) min = min.min(s.amount);
        return min;
    }

    /** The goods as goods/goodsList shows it: id, user_id, title, files, min_amount. */
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_id", shop);
        o.addProperty("title", title);
        JsonArray paths = new JsonArray();
        for (String f : files) paths.add(f);
        o.add("files", paths);
        o.addProperty("min_amount", WalletEndpoints.money(minAmount()));
        return o;
    }
}
