// Replacement of the app's server for tests and the start command: the profile endpoints of the
// settings screen (name, gender, avatar, notices, feedback, log-out, passwords, merchant data, work
// intentions), real-name verification and the deposit.
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class ProfileEndpoints {
    private ProfileEndpoints() {}

    /** Feedback as it arrived: "user id: text". */
    static final List<String> feedback = new ArrayList<>();

    static void install(ReplacementServer s) {
        s.userRoute("member/username", (c, u) -> {
            String name = c.text("username");
            if (name.isEmpty() || name.length() > 12) return fail(400, "昵称为1-12个字符");
            u.username = name;
            return ok("修改成功", null);
        });

        s.userRoute("member/sex", (c, u) -> {
            if (!c.text("sex").matches("[012]")) return fail(400, "性别有误");
            u.sex = c.text("sex");
            return ok("修改成功", null);
        });

        s.userRoute("member/editimg", (c, u) -> {
            if (c.filePath("avatar") == null) return fail(400, "请上传头像");
            u.avatar = c.filePath("avatar");
            return ok("修改成功", u.avatar);
        });

        s.userRoute("member/setnotice", (c, u) -> {
            if (!c.text("notice").matches("[12]")) return fail(400, "参数有误");
            u.notice = c.text("notice");
            return ok("设置成功", null);
        });

        s.userRoute("member/feedback", (c, u) -> {
            if (c.text("content").isEmpty()) return fail(400, "意见不能为空");
            feedback.add(u.id + ": " + c.text("content"));
            return ok("感谢您的反馈", null);
        });

        s.userRoute("member/logout", (c, u) -> {
            s.newToken(u);
            return ok("退出成功", null);
        });

        s.userRoute("member/editpassword", (c, u) -> {
            if (!u.password.equals(c.text("old_password"))) return fail(400, "原密码错误");
            if (c.text("password").length() < 6) return fail(400, "新密码至少6位");
            u.password = c.text("password");
            return ok("修改成功", null);
        });

        s.userRoute("member/setpaypassword", (c, u) -> {
            if (u.payPassword.equals("1")) return fail(400, "已设置支付密码");
            return setPayPassword(u, c.text("password"));
        });

        s.userRoute("member/editpaypassword", (c, u) -> {
            if (!u.payPassword.equals("1")) return fail(400, "请先设置支付密码");
            if (!u.payPasswordValue.equals(c.text("old_password"))) return fail(400, "原支付密码错误");
            return setPayPassword(u, c.text("password"));
        });

        s.userRoute("member/seeshopdata", (c, u) -> {
            if (!u.userType.equals("2")) return fail(400, "仅企业账号有商户资料");
            JsonObject data = new JsonObject();
            data.addProperty("shop_name", u.shopName);
            data.addProperty("shop_mobile", u.shopMobile);
            data.addProperty("shop_address", u.shopAddress);
            return ok("获取成功", data);
        });

        s.userRoute("member/editshopdata", (c, u) -> {
            if (!u.userType.equals("2")) return fail(400, "仅企业账号有商户资料");
            if (c.text("shop_name").isEmpty()) return fail(400, "请输入商户名称");
            u.shopName = c.text("shop_name");
            u.shopMobile = c.text("shop_mobile");
            u.shopAddress = c.text("shop_address");
            return ok("保存成功", null);
        });

        s.userRoute("member/seewanted", (c, u) -> {
            JsonArray ids = new JsonArray();
            for (String id : u.wanted.split(",")) if (!id.isEmpty()) ids.add(id);
            return ok("获取成功", ids);
        });

        s.userRoute("member/editwanted", (c, u) -> {
            if (c.text("wanted").isEmpty()) return fail(400, "请选择工作意向");
            u.wanted = c.text("wanted");
            return ok("修改成功", null);
        });

        s.userRoute("member/is_sm", (c, u) -> {
            if (c.text("realname").isEmpty() || !c.text("card_id").matches("\\d{17}[\\dXx]"))
                return fail(400, "请填写正确的姓名和身份证号");
            if (c.filePath("card_z") == null || c.filePath("card_f") == null) return fail(400, "请上传身份证照片");
            u.realName = c.text("realname");
            u.cardId = c.text("card_id");
            u.cardFront = c.filePath("card_z");
            u.cardBack = c.filePath("card_f");
            u.isSm = "1";
            return ok("认证成功", null);
        });

        s.route("extras/bond", c -> ok("获取成功", bond(s).toPlainString()));

        s.userRoute("member/is_bond", (c, u) -> {
            if (u.isBond.equals("1")) return fail(400, "已缴纳保证金");
            BigDecimal bond = bond(s);
            if (u.money.compareTo(bond) < 0) return fail(400, "余额不足，请先充值");
            s.moveMoney(u, bond.negate(), "缴纳保证金", "bond");
            u.isBond = "1";
            return ok("缴纳成功", null);
        });
    }

    private static ReplacementServer.Reply setPayPassword(User u, String password) {
        if (!password.matches("\\d{6}")) return fail(400, "支付密码为6位数字");
        u.payPasswordValue = password;
        u.payPassword = "1";
        return ok("设置成功", null);
    }

    /** The deposit a merchant pays, as the back office set it in the seed. */
    static BigDecimal bond(ReplacementServer s) {
        return new BigDecimal(s.seed().has("bond_money") ? s.seed().get("bond_money").getAsString() : "0");
    }
}
