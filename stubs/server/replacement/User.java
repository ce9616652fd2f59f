// Replacement of the app's server for tests and the start command: one registered account, held in memory.
package replacement;

import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A user account. Fields are changed only while holding the server's lock. */
public final class User {
    public String id, mobile, password, username, userType;
    public String avatar = "", token = "";
    public String isBond = "0", isSm = "0", isReview = "0", sex = "0";
    public String payPassword = "0", alipayAccount = "", alipayRealName = "", bankCard = "0", notice = "1";
    public String inviteCode = "", invitedBy = "", wanted = "";
    public String licenseName = "", licenseNo = "", license = "";
    /** The WeChat account (unionid) that logs this user in, and the WeChat openid that payouts go to. */
    public String wx = "", openidAccount = "";
    /** The pay password itself (payPassword is the "1" flag the app reads). */
    public String payPasswordValue = "";
    /** How many of the seed's system notices this user has read. */
    public int noticesRead = 0;
    public String shopName = "", shopMobile = "", shopAddress = "";
    /** The merchant's size, trade and introduction, shown with their work posts. */
    public String scale = "", industry = "", introduction = "";
    public String realName = "", cardId = "", cardFront = "", cardBack = "";
    /** The wallet balance: the server's ledger. */
    public BigDecimal money = BigDecimal.ZERO;
    /** The ids of this user's friends. */
    public final Set<String> friends = new LinkedHashSet<>();
    /** The names this user gave their friends, by friend id. */
    public final Map<String, String> remarks = new HashMap<>();
    /** Friend requests to this user, oldest first: auser_id (who asks), content (their note), status ("1" accepted). */
    public final List<JsonObject> friendRequests = new ArrayList<>();
    /** Bank cards, each as the app reads it (bank_card, bank_type, bank_username, bank_mobile). */
    public final List<JsonObject> bankCards = new ArrayList<>();
    /** Delivery addresses, each as the app reads it (id, username, mobile, province..., is_default). */
    public final List<JsonObject> addresses = new ArrayList<>();

    /** The user as the app reads it (login and every later reply that carries a user). */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("username", username);
        o.addProperty("mobile", mobile);
        o.addProperty("avatar", avatar);
        o.addProperty("token", token);
        o.addProperty("user_type", userType);
        o.addProperty("is_bond", isBond);
        o.addProperty("is_sm", isSm);
        o.addProperty("is_review", isReview);
        o.addProperty("sex", sex);
        o.addProperty("pay_password", payPassword);
        o.addProperty("alipay_account", alipayAccount);
        o.addProperty("alipay_real_name", alipayRealName);
        o.addProperty("bank_card", bankCard);
        o.addProperty("notice", notice);
        o.addProperty("openidaccount", openidAccount);
        return o;
    }
}
