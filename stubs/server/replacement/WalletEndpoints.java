// Replacement of the app's server for tests and the start command: the wallet (balance and its
// movements, recharge, withdrawal, bank cards, earnings, team, invite code, pay from the balance).
// Recharges answer the pay services' sign data; Alipay and WeChat never confirm a payment here,
// so a recharge never moves the balance.
package replacement;

import static replacement.ReplacementServer.fail;
import static replacement.ReplacementServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class WalletEndpoints {
    private WalletEndpoints() {}

    private static final String[] CARD_FIELDS = {"bank_card", "bank_type", "bank_username", "bank_mobile"};

    static void install(ReplacementServer s) {
        s.userRoute("member/money", (c, u) -> ok("获取成功", money(u.money)));

        s.userRoute("member/money_detailed", (c, u) -> ok("获取成功", page(s.ledger(u), 0, Integer.MAX_VALUE)));

        s.userRoute("member/recharge", (c, u) -> {
            BigDecimal amount = amount(c.text("money"));
            if (amount == null) return fail(400, "请输入正确的充值金额");
            JsonObject data = signData(c.text("pay_type"), amount, "余额充值");
            if (data == null) return fail(400, "请选择支付方式");
            return ok("下单成功", data);
        });

        s.userRoute("member/withdrawals", (c, u) -> {
            JsonObject data = new JsonObject();
            switch (c.text("type")) {
                case "1":
                    if (u.openidAccount.isEmpty()) return fail(400, "请先去绑定微信");
                    data.addProperty("openidaccount", u.openidAccount);
                    break;
                case "2":
                    if (u.alipayAccount.isEmpty()) return fail(400, "请先去绑定支付宝");
                    data.addProperty("alipay_account", u.alipayAccount);
                    data.addProperty("alipay_real_name", u.alipayRealName);
                    break;
                case "3":
                    if (u.bankCards.isEmpty()) return fail(400, "请先去绑定银行卡");
                    for (String f : CARD_FIELDS) data.add(f, u.bankCards.get(0).get(f));
                    break;
                default:
                    return fail(400, "提现方式有误");
            }
            data.addProperty("money", money(u.money));
            data.addProperty("sxf", setting(s, "fee_percent"));
            data.addProperty("xz", setting(s, "minimum"));
            return ok("获取成功", data);
        });

        s.userRoute("member/addwithdrawals", (c, u) -> {
            String type = c.text("type");
            String to = type.equals("1") ? "微信" : type.equals("2") ? "支付宝" : type.equals("3") ? "银行卡" : null;
            if (to == null) return fail(400, "提现方式有误");
            if (type.equals("2") && u.alipayAccount.isEmpty()) return fail(400, "请先去绑定支付宝");
            if (type.equals("3") && c.text("bank_card").isEmpty()) return fail(400, "请先去绑定银行卡");
            BigDecimal amount = amount(c.text("money"));
            if (amount == null) return fail(400, "请输入提现金额");
            if (amount.compareTo(new BigDecimal(setting(s, "minimum"))) < 0) return fail(400, "提现金额最少" + setting(s, "minimum"));
            if (amount.compareTo(u.money) > 0) return fail(400, "余额不足");
            s.moveMoney(u, amount.negate(), "提现到" + to, "withdraw");
            return ok("提现申请已提交", null);
        });

        s.userRoute("member/bank_card", (c, u) -> {
            JsonArray cards = new JsonArray();
            for (JsonObject card : u.bankCards) cards.add(card.deepCopy());
            return ok("获取成功", cards);
        });

        s.userRoute("member/addbank_card", (c, u) -> {
            JsonObject card = new JsonObject();
            for (String f : CARD_FIELDS) {
                if (c.text(f).isEmpty()) return fail(400, "请填写完整的银行卡信息");
                card.addProperty(f, c.text(f));
            }
            if (!c.text("bank_card").replace(" ", "").matches("\\d{16,19}")) return fail(400, "银行卡号有误");
            u.bankCards.add(card);
            u.bankCard = "1";
            return ok("添加成功", null);
        });

        s.userRoute("member/profit", (c, u) -> {
            List<ReplacementServer.Entry> earnings = new ArrayList<>();
            for (ReplacementServer.Entry e : s.ledger(u)) if (e.type.equals("profit")) earnings.add(e);
            LocalDate today = LocalDate.now();
            JsonObject data = page(earnings, start(c), limit(c));
            data.addProperty("sum", money(sum(earnings, LocalDate.MIN)));
            data.addProperty("benyue", money(sum(earnings, today.withDayOfMonth(1))));
            data.addProperty("benzhou", money(sum(earnings, today.with(DayOfWeek.MONDAY))));
            data.addProperty("benri", money(sum(earnings, today)));
            return ok("获取成功", data);
        });

        s.userRoute("member/team", (c, u) -> {
            List<User> team = invited(s, u);
            JsonArray list = new JsonArray();
            for (int i = start(c); i < team.size() && i < start(c) + limit(c); i++) {
                JsonObject row = new JsonObject();
                row.addProperty("username", team.get(i).username);
                row.addProperty("mobile", team.get(i).mobile);
                row.addProperty("avatar", team.get(i).avatar);
                list.add(row);
            }
            User parent = u.invitedBy.isEmpty() ? null : s.userByMobile(u.invitedBy);
            if (parent == null && !u.invitedBy.isEmpty()) parent = s.userByInviteCode(u.invitedBy);
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("pname", parent == null ? "无" : parent.username);
            return ok("获取成功", data);
        });

        s.userRoute("member/tjcode", (c, u) -> {
            JsonObject data = new JsonObject();
            data.addProperty("mobile", u.mobile);
            data.addProperty("singular", String.valueOf(invited(s, u).size()));
            return ok("获取成功", data);
        });

        s.userRoute("member/is_money_pay", (c, u) -> {
            String refusal = payPasswordRefusal(u, c.text("pay_password"));
            if (refusal != null) return fail(400, refusal);
            BigDecimal amount = amount(c.text("money"));
            if (amount == null) return fail(400, "金额有误");
            if (amount.compareTo(u.money) > 0) return fail(400, "余额不足");
            s.moveMoney(u, amount.negate(), "余额支付", "pay");
            return ok("支付成功", null);
        });
    }

    /**
     * The pay services' sign data for a new order of that amount: Alipay's {sign} for pay_type "1",
     * WeChat's PayReq fields for "2", null for another pay type.
     */
    static JsonObject signData(String payType, BigDecimal amount, String subject) {
        String order = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = new JsonObject();
        if (payType.equals("1")) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order);
            biz.addProperty("total_amount", money(amount));
            biz.addProperty("subject", subject);
            // Unlike a real Alipay app-pay order string, which carries sign_type, timestamp and an
            // RSA signature over the parameters, this string has none of them, so the Alipay SDK
            // cannot complete a payment with it.
            data.addProperty("sign", "app_id=YOUR_ALIPAY_APP_ID&biz_content="
                    + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0");
        } else if (payType.equals("2")) {
            data.addProperty("appid", "YOUR_WECHAT_APP_ID");
            data.addProperty("partnerid", "YOUR_WECHAT_MCH_ID");
            data.addProperty("prepayid", "wx" + order);
            data.addProperty("noncestr", order.substring(0, 16));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("package", "Sign=WXPay");
            // Unlike a real WeChat Pay order, this sign is the order id upper-cased rather than a
            // signature over appid, noncestr, package, partnerid, prepayid and timestamp made with
            // the merchant key. The prepayid is also built here instead of coming from WeChat's
            // unified order, so the WeChat SDK cannot complete a payment with these fields.
            data.addProperty("sign", order.toUpperCase());
        } else {
            return null;
        }
        return data;
    }

    /** Why paying from the balance with that pay password is refused, or null when it is right. */
    static String payPasswordRefusal(User u, String password) {
        if (!u.payPassword.equals("1")) return "请先设置支付密码";
        if (!u.payPasswordValue.equals(password)) return "支付密码错误";
        return null;
    }

    /** The users who registered with this user's mobile or invite code. */
    private static List<User> invited(ReplacementServer s, User u) {
        List<User> team = new ArrayList<>();
        for (User other : s.users()) {
            if (other.invitedBy.equals(u.mobile) || other.invitedBy.equalsIgnoreCase(u.inviteCode)) team.add(other);
        }
        return team;
    }

    /** A positive amount of money, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal v = new BigDecimal(text);
            return v.signum() > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String setting(ReplacementServer s, String key) {
        return s.seed().getAsJsonObject("withdrawal").get(key).getAsString();
    }

    private static int start(Call c) {
        return c.text("start").matches("\\d+") ? Integer.parseInt(c.text("start")) : 0;
    }

    private static int limit(Call c) {
        return c.text("limit").matches("\\d+") ? Integer.parseInt(c.text("limit")) : 10;
    }

    /** {"list": [{title, money (signed), time}]} for the entries from start, at most limit of them. */
    private static JsonObject page(List<ReplacementServer.Entry> entries, int start, int limit) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        for (int i = start; i < entries.size() && i - start < limit; i++) {
            ReplacementServer.Entry e = entries.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("title", e.title);
            row.addProperty("money", (e.money.signum() > 0 ? "+" : "") + money(e.money));
            row.addProperty("time", format.format(new Date(e.time)));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The sum of the entries on or after that day. */
    private static BigDecimal sum(List<ReplacementServer.Entry> entries, LocalDate from) {
        BigDecimal total = BigDecimal.ZERO;
        for (ReplacementServer.Entry e : entries) {
            LocalDate day = Instant.ofEpochMilli(e.time).atZone(ZoneId.systemDefault()).toLocalDate();
            if (!day.isBefore(from)) total = total.add(e.money);
        }
        return total;
    }
}
