/*
 * Robolectric tests feed the WeChat entry screens responses shaped as the WeChat SDK delivers them
 * and check what the app does next: sign-in, binding a phone to a new WeChat account, binding
 * payout accounts, relaying pay results, and sending a bind again after a token refresh.
 * fromWeChat builds the response intent through the SDK's own message channel, and
 * signedInToWeChat calls the entry screen's private thePartLogin by reflection, skipping WeChat's
 * remote user lookup. The payout screen is kept in a field so the @After method can destroy it
 * between tests. The test instance also subscribes to EventBus to collect pay result codes.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalnofen.activity.BindPhoneActivity;
import com.zalnofen.activity.BindaccountActivity;
import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WePresonInfo;
import com.zalnofen.wxapi.WXEntryActivity;
import com.zalnofen.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import replacement.User;

/** WeChat log-in and phone binding, payout accounts, pay results, and the expired-token retry. */
public class WeChatTest extends AppTestBase {

    /** The intent WeChat sends back with a response, built by the SDK's own message channel. */
    private Intent fromWeChat(BaseResp resp, Class<? extends Activity> entry) {
        Bundle bundle = new Bundle();
        // resp.toBundle writes the response fields into the bundle; the token key goes into the
        // same bundle beside them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts the named entry activity; Robolectric records that start instead of running
        // it, so the intent is read back afterwards.
        assertTrue(MMessageActV2.send(app, args));
        return nextStarted();
    }

    /**
     * WeChat's sign-in servers are not here, so the test hands WXEntryActivity the WeChat user that
     * sns/userinfo would give, at the point where the app posts it to threelogin.
     */
    private WXEntryActivity signedInToWeChat(WXEntryActivity entry, String unionid, String nickname) throws Exception {
        // The openid is built from the union id, so union-bound gives o-union-bound, and the head
        // image URL is left empty.
        WePresonInfo info = new Gson().fromJson("{\"openid\":\"o-" + unionid + "\",\"unionid\":\"" + unionid
                + "\",\"nickname\":\"" + nickname + "\",\"headimgurl\":\"\"}", WePresonInfo.class);
        // thePartLogin is private, so reflection with setAccessible calls it directly on the given
        // screen.
        Method partLogin = WXEntryActivity.class.getDeclaredMethod("thePartLogin", WePresonInfo.class);
        partLogin.setAccessible(true);
        partLogin.invoke(entry, info);
        return entry;
    }

    /**
     * Set by payoutAccounts and destroyed after each test.
     */
    private ActivityController<BindaccountActivity> accounts;

    private BindaccountActivity payoutAccounts(User user) {
        // Stores the user's token as user_token before the screen starts.
        setPref("user_token", user.token);
        accounts = Robolectric.buildActivity(BindaccountActivity.class).setup();
        return accounts.get();
    }

    /** Destroys the payout screen as Android does after finish(), so it hears no later token refresh. */
    @After
    public void closePayoutAccounts() {
        // Null when the test never opened the payout screen.
        if (accounts != null) accounts.destroy();
    }

    @Test
    public void weChatSignInRunsToTheSignInServiceAndABoundAccountLogsIn() throws Exception {
        // WEIXIN_TAG set to login makes the entry treat the response as a sign-in.
        setPref("WEIXIN_TAG", "login");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class)).setup().get();
        // Once the code exchange has logged its answer, the entry is still open and has started
        // nothing; the sign-in goes on only when a WeChat user is handed in below.
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("onSuccess: java.")));
        assertFalse(entry.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());

        User user = server.addUser(newPhone(), "secret1", "老李", "1");
        user.wx = "union-bound";
        user.alipayRealName = "李四";
        // union-bound matches the server user's wx field, so the sign-in resolves to that account
        // and goes to the main screen.
        signedInToWeChat(entry, "union-bound", "微信老李");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals(user.token, pref("user_token"));
        assertEquals(user.id, pref("userid"));
        // openidaccount is stored as an empty string for this account.
        assertEquals("", pref("openidaccount"));
        // Logging in also connects the user to chat on the server.
        waitFor(() -> server.chatConnected(user.id));
    }

    @Test
    public void aCancelledWeChatSignInAsTheFirstAnswerSinceTheStartSaysSoAndCloses() throws Exception {
        // tag is a static field of WXEntryActivity, so earlier tests in the same process may have
        // set it; clearing it by reflection restores the state before any answer.
        Field tag = WXEntryActivity.class.getDeclaredField("tag");
        tag.setAccessible(true);
        tag.set(null, null); // no WeChat answer yet since the app started
        setPref("WEIXIN_TAG", "login");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class)).setup().get();
        // The cancel is handled during setup, so the toast and the finish are already there.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aNewWeChatAccountBindsAPhoneLogsInAndThePhoneLogsInLater() throws Exception {
        setPref("WEIXIN_TAG", "login");
        // No response intent: the entry is built plain and the WeChat user is handed in directly.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        signedInToWeChat(entry, "union-new", "微信小张");
        Intent intent = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // Tag wx and the union id tell the bind screen to attach the phone to this WeChat account.
        assertEquals("wx", intent.getStringExtra("tag"));
        assertEquals("union-new", intent.getStringExtra("wx"));

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        String phone = newPhone();
        type(bind, R.id.login_phone, phone);
        click(bind.findViewById(R.id.btn_get_code));
        // The code is read from the server's record of the SMS sent to this phone.
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(bind, R.id.login_code, server.lastSmsCode(phone));
        type(bind, R.id.login_password, "pass123");
        type(bind, R.id.login_passwordagain, "pass123");
        click(bind.findViewById(R.id.determine));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        User user = server.userByMobile(phone);
        assertEquals("union-new", user.wx);
        // The new account takes the WeChat nickname as its username.
        assertEquals("微信小张", user.username);
        assertEquals(user.token, pref("user_token"));
        assertEquals(user.id, pref("userid"));
        waitFor(() -> server.chatConnected(user.id));

        // The password set while binding now logs the phone in on its own, to the same token.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "pass123");
        click(login.findViewById(R.id.determine));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(user.token, pref("user_token"));
    }

    @Test
    public void bindingAPhoneRefusesBadInputBeforeAnythingIsSent() {
        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("tag", "wx").putExtra("wx", "union-x").putExtra("username", "x");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        // A ten-digit number starting with 2 is refused before any code is requested.
        type(bind, R.id.login_phone, "2391234567");
        click(bind.findViewById(R.id.btn_get_code));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Steps run in order on one screen, so earlier fields stay filled: with 12345 in both
        // password fields the length rule fires, then 123456 against 12345 gives the mismatch, so
        // length is checked before equality.
        String[][] steps = {
                {"", "未输入验证码"},
                {"login_code=123456", "请设置密码"},
                {"login_password=12345", "请再次输入密码"},
                {"login_passwordagain=12345", "密码要属于6-12位字符"},
                {"login_password=123456", "两次输入密码不一致"},
        };
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] kv = step[0].split("=");
                type(bind, app.getResources().getIdentifier(kv[0], "id", app.getPackageName()), kv[1]);
            }
            click(bind.findViewById(R.id.determine));
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        // No step got as far as binding or leaving the screen.
        assertFalse(ShadowToast.showedToast("绑定成功"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void anAlipayAccountIsBoundAndTheOtherRowsSayWhatIsMissing() {
        User user = server.addUser(newPhone(), "secret1", "小赵", "1");
        BindaccountActivity activity = payoutAccounts(user);
        // A user with nothing bound sees the prompt to bind WeChat, and submitting empty asks for
        // either option.
        assertEquals("请绑定微信", text(activity, R.id.tv_bind));
        click(activity.findViewById(R.id.determine));
        assertEquals("请绑定微信或支付宝", ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.ll_bind_weixin));
        // No WeChat client is installed under Robolectric, so the WeChat row only toasts.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Records bind broadcasts from here on; the successful bind sends exactly one.
        List<Intent> heard = hear("bind");
        type(activity, R.id.et_zhifubao, "zhao@example.com");
        type(activity, R.id.et_zhifubaoname, "赵六");
        click(activity.findViewById(R.id.determine));
        waitFor(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("zhao@example.com", user.alipayAccount);
        assertEquals("赵六", user.alipayRealName);
        // The account is written both to the server's user and to the alipay_account and
        // alipay_real_name preferences.
        assertEquals("zhao@example.com", pref("alipay_account"));
        assertEquals("赵六", pref("alipay_real_name"));
        assertEquals(1, heard.size());
    }

    @Test
    public void aWeChatAccountAuthorisedInWeChatIsSentWithTheBind() {
        User user = server.addUser(newPhone(), "secret1", "小钱", "1");
        BindaccountActivity activity = payoutAccounts(user);
        // what WXEntryActivity broadcasts once WeChat's service has named the openid
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bind").putExtra("openidaccount", "o-qian"));
        // The broadcast is received asynchronously, so the label change is awaited before
        // submitting, which sends the openid with the bind.
        waitFor(() -> text(activity, R.id.tv_bind).equals("已绑定微信"));
        click(activity.findViewById(R.id.determine));
        waitFor(activity::isFinishing);
        assertEquals("o-qian", user.openidAccount);
        assertEquals("o-qian", pref("openidaccount"));
    }

    /**
     * Pay result codes in the order EventBus delivered them.
     */
    private final List<Integer> payResults = new ArrayList<>();

    @Subscribe
    public void onPayResult(WChatMessage message) {
        payResults.add(message.getCode());
    }

    @Test
    public void payResultsAreRelayedToTheScreenThatPaid() {
        List<Intent> heard = hear("wchat");
        EventBus.getDefault().register(this);
        try {
            PayResp paid = new PayResp();
            paid.errCode = BaseResp.ErrCode.ERR_OK;
            // Each pay entry posts its result and finishes at once.
            WXPayEntryActivity first = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(paid, WXPayEntryActivity.class)).setup().get();
            assertTrue(first.isFinishing());
            PayResp cancelled = new PayResp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            WXPayEntryActivity second = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(cancelled, WXPayEntryActivity.class)).setup().get();
            assertTrue(second.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // ERR_OK is relayed as 100 and a cancel as 200, and only one wchat broadcast is sent
        // across both responses.
        assertEquals(List.of(100, 200), payResults);
        assertEquals(1, heard.size());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheBindSentAgainOnce() {
        User user = server.addUser(newPhone(), "secret1", "小孙", "1");
        BindaccountActivity activity = payoutAccounts(user);
        String old = user.token;
        // The token expires after the screen has started, so the first bind send meets it.
        server.expireToken(user);
        type(activity, R.id.et_zhifubao, "sun@example.com");
        type(activity, R.id.et_zhifubaoname, "孙七");
        click(activity.findViewById(R.id.determine));
        waitFor(activity::isFinishing);
        assertNotEquals(old, user.token);
        assertEquals(user.token, pref("user_token"));
        assertEquals("sun@example.com", user.alipayAccount);
        // Two successful answers are logged for bind: the one that reported the expired token and
        // the one for the single resend.
        assertEquals(2, ShadowLog.getLogsForTag("LogUtil").stream().filter(l -> l.msg.startsWith("bind--onSuccess--")).count());
    }
}
