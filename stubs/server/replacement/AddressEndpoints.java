// Replacement of the app's server for tests and the start command: the city tree (from the seed)
// and each user's delivery addresses.
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.concurrent.atomic.AtomicInteger;

final class AddressEndpoints {
    private AddressEndpoints() {}

    private static final String[] FIELDS = {"username", "mobile", "province_id", "city_id", "area_id",
            "province", "city", "area", "address", "email_code"};
    private static final AtomicInteger ids = new AtomicInteger();

    static void install(ReplacementServer s) {
        s.route("extras/citySelect", c -> ok("获取成功", s.seed().has("cities") ? s.seed().get("cities") : new JsonArray()));

        s.userRoute("goods/addressAdd", (c, u) -> {
            JsonObject address = new JsonObject();
            address.addProperty("id", String.valueOf(ids.incrementAndGet()));
            for (String f : FIELDS) {
                if (c.text(f).isEmpty() && !f.startsWith("area")) return fail(400, "请填写完整的收货地址"); // a city may have no areas
                address.addProperty(f, c.text(f));
            }
            address.addProperty("is_default", u.addresses.isEmpty() ? "1" : "0");
            u.addresses.add(address);
            return ok("添加成功", null);
        });

        s.userRoute("goods/addressList", (c, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject address : u.addresses) list.add(address.deepCopy());
            return ok("获取成功", list);
        });

        s.userRoute("goods/addressEdit", (c, u) -> {
            JsonObject address = find(u, c.text("id"));
            if (address == null) return fail(400, "地址不存在");
            for (String f : FIELDS) if (!c.text(f).isEmpty()) address.addProperty(f, c.text(f));
            if (c.text("is_default").equals("1")) {
                for (JsonObject other : u.addresses) other.addProperty("is_default", "0");
                address.addProperty("is_default", "1");
            }
            return ok("修改成功", null);
        });

        s.userRoute("goods/addressDel", (c, u) -> {
            JsonObject address = find(u, c.text("id"));
            if (address == null) return fail(400, "地址不存在");
            u.addresses.remove(address);
            return ok("删除成功", null);
        });

        s.userRoute("goods/getDefaultAddress", (c, u) -> {
            for (JsonObject address : u.addresses) if (address.get("is_default").getAsString().equals("1")) return ok("获取成功", address.deepCopy());
            return ok("暂无默认收货地址", null);
        });
    }

    private static JsonObject find(User u, String id) {
        for (JsonObject address : u.addresses) if (address.get("id").getAsString().equals(id)) return address;
        return null;
    }
}
