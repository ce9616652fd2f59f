// Replacement of the app's server for tests and the start command: the account and "extras" API
// endpoints (login, WeChat login and phone binding, register, SMS codes, token refresh, payout
// accounts, banners, agreements, categories).
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.html;
import static replacement.ReplacementServer.ok;
import static replacement.ReplacementServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Endpoints {
    private Endpoints() {}

    static void install(ReplacementServer s) {
        s.route("member/tokenRefresh", c -> {
            User u = c.user();
            if (u == null) return fail(401, "登录已失效，请重新登录");
            JsonObject data = new JsonObject();
            data.addProperty("token", s.newToken(u));
            return ok("刷新成功", data);
        });

        s.route("member/login", c -> {
            User u = s.userByMobile(c.text("mobile"));
            if (u == null) return fail(400, "该手机号未注册");
            if (!u.password.equals(c.text("password"))) return fail(400, "密码错误");
            synchronized (s) {
                s.newToken(u);
                return ok("登录成功", u.toJson());
            }
        });

        s.route("member/threelogin", c -> {
            String wx = c.text("wx");
            if (wx.isEmpty()) return fail(400, "微信授权失败");
            synchronized (s) {
                User u = s.userByWx(wx);
                if (u == null) return ok("请绑定手机号", new JsonObject());
                s.newToken(u);
                return ok("登录成功", u.toJson());
            }
        });

        s.route("member/threemobile", c -> {
            String wx = c.text("wx"), mobile = c.text("mobile"), password = c.text("password");
            if (wx.isEmpty()) return fail(400, "请先通过微信登录");
            if (mobile.isEmpty() || password.isEmpty()) return fail(400, "请输入手机号和密码");
            synchronized (s) {
                if (s.userByWx(wx) != null) return fail(400, "该微信已绑定手机号");
                User u = s.userByMobile(mobile);
                if (u == null) {
                    u = s.addUser(mobile, password, c.text("username").isEmpty() ? mobile : c.text("username"), "1");
                } else if (!u.password.equals(password)) {
                    return fail(400, "密码错误");
                } else if (!u.wx.isEmpty()) {
                    return fail(400, "该手机号已绑定其他微信");
                }
                u.wx = wx;
                s.newToken(u);
                return ok("绑定成功", u.toJson());
            }
        });

        s.userRoute("member/bindingaliwx", (c, u) -> {
            String account = c.text("alipay_account"), name = c.text("alipay_real_name"), openid = c.text("openidaccount");
            if (account.isEmpty() && openid.isEmpty()) return fail(400, "请绑定微信或支付宝");
            if (!account.isEmpty() && name.isEmpty()) return fail(400, "请填写支付宝实名");
            if (!account.isEmpty()) {
                u.alipayAccount = account;
                u.alipayRealName = name;
            }
            if (!openid.isEmpty()) u.openidAccount = openid;
            return ok("绑定成功", null);
        });

        s.route("extras/send_sms", c -> {
            String mobile = c.text("mobile");
            if (mobile.isEmpty()) return fail(400, "请输入手机号");
            if ("1".equals(c.text("type")) && s.userByMobile(mobile) != null) return fail(400, "该手机号已注册");
            s.newSmsCode(mobile);
            return ok("发送成功", null);
        });

        s.route("extras/checkCode", c -> {
            String last = s.lastSmsCode(c.text("mobile"));
            if (last == null || !last.equals(c.text("code"))) return fail(400, "验证码错误");
            return ok("验证成功", null);
        });

        s.route("member/register", c -> {
            String mobile = c.text("mobile"), password = c.text("password");
            if (mobile.isEmpty()) return fail(400, "请输入手机号");
            if (password.isEmpty()) return fail(400, "请输入密码");
            String type = c.text("user_type").isEmpty() ? "1" : c.text("user_type");
            String name = c.text("username").isEmpty() ? mobile : c.text("username");
            synchronized (s) {
                if (s.userByMobile(mobile) != null) return fail(400, "该手机号已注册");
                User u = s.addUser(mobile, password, name, type);
                u.invitedBy = c.text("invite_code");
                u.wanted = c.text("wanted");
                u.licenseName = c.text("license_name");
                u.licenseNo = c.text("license_no");
                if (c.filePath("license") != null) u.license = c.filePath("license");
            }
            return ok("注册成功", new JsonObject());
        });

        s.route("extras/getbanner_new", c -> {
            JsonArray guides = s.seed().has("guide_images") ? s.seed().getAsJsonArray("guide_images") : new JsonArray();
            if (guides.size() > 0) return ok("获取成功", guides);
            return reply(201, "暂无引导图", s.seed().get("splash_image"));
        });

        s.route("extras/agreement", c -> {
            JsonObject all = s.seed().getAsJsonObject("agreements");
            JsonElement agreement = all == null ? null : all.get(c.text("id"));
            if (agreement == null) return html(404, page("未找到", "没有这份协议。"));
            return html(200, page(agreement.getAsJsonObject().get("title").getAsString(), agreement.getAsJsonObject().get("text").getAsString()));
        });

        s.route("forum/category", c -> {
            JsonArray out = new JsonArray();
            JsonArray all = s.seed().has("categories") ? s.seed().getAsJsonArray("categories") : new JsonArray();
            for (JsonElement e : all) {
                JsonObject cat = e.getAsJsonObject();
                if (!cat.get("type").getAsString().equals(c.text("type"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", cat.get("id").getAsString());
                item.addProperty("title", cat.get("title").getAsString());
                out.add(item);
            }
            return ok("获取成功", out);
        });
    }

    /** A minimal HTML page; each line of text becomes a paragraph. */
    static String page(String title, String text) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(escape(title)).append("</title></head><body><h3>").append(escape(title)).append("</h3>");
        for (String line : text.split("\n")) sb.append("<p>").append(escape(line)).append("</p>");
        return sb.append("</body></html>").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
