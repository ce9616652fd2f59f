/*
 * Robolectric tests drive the wallet screens against the test server. Each test logs a user in,
 * seeds money, accounts or team members on the server, builds screens with Robolectric, types and
 * taps through them, then checks toasts, view texts and the server's User record. Small helpers
 * count list rows, fake finger drags for pull-to-refresh and load-more, open the withdrawal popup
 * from the earnings screen, and add a bank card through its own screen. Screens Robolectric does
 * not chain on its own are built from the captured intent, and activity results are handed back by
 * hand. The test instance also subscribes to EventBus to collect the pay-password sheet's
 * SuccessMessage.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalnofen.activity.AddBankcardActivity;
import com.zalnofen.activity.ChongzhiActivity;
import com.zalnofen.activity.IncomeDetailActivity;
import com.zalnofen.activity.MyBankcardActivity;
import com.zalnofen.activity.MyCodeActivity;
import com.zalnofen.activity.MyDevelopmentActivity;
import com.zalnofen.activity.MyProfitActivity;
import com.zalnofen.activity.WithdrawalsActivity;
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.SuccessMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import replacement.User;

/** The wallet: balance, recharge, withdrawal, bank cards, earnings, team, invite code, pay-password sheet. */
public class WalletTest extends AppTestBase {

    /**
     * Reads the row count from the RecyclerView's adapter rather than from visible children, so
     * rows that are not laid out still count.
     */
    private static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Drags a finger over the view by dy pixels, as a user pulls a list: positive pulls down at the
     * top, negative scrolls to the end first and pulls up there.
     */
    private static void drag(ViewGroup view, float dy) {
        // Puts the list at its top for a pull-down, or scrolls it far past its end for a pull-up,
        // so the gesture starts at the edge the refresh layout reacts to.
        view.getChildAt(0).scrollTo(0, dy > 0 ? 0 : Integer.MAX_VALUE / 2);
        long t = SystemClock.uptimeMillis();
        // Picks a start that keeps the whole move on screen: for dy = -300 the finger goes down at
        // y = 400 and moves to 100; for dy = 300 it goes from 100 to 400.
        float y = dy > 0 ? 100 : 100 - dy;
        // Down, move and up share one down time t so they form a single gesture, with the move and
        // the up 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Taps a row of the withdrawal window that the earnings screen opens. */
    private void withdrawVia(int row) {
        // The earnings screen owns the withdrawal popup; title_more opens it, and a row tap is
        // expected to close it and act on that row.
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        click(profit.findViewById(R.id.title_more));
        // Robolectric keeps the last shown PopupWindow on the application shadow, which is how the
        // test reaches the window without a reference from the screen.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        click(window.getContentView().findViewById(row));
        assertFalse(window.isShowing());
    }

    /**
     * Fills the screen opened from rl_add with the given number and a valid name and mobile,
     * submits, and returns only once that screen finishes, so two calls add two cards in order.
     */
    private void addCard(MyBankcardActivity cards, String number) {
        AddBankcardActivity add = open(cards, R.id.rl_add, AddBankcardActivity.class);
        type(add, R.id.et_bank_card, number);
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_mobile, "13800000009");
        click(add.findViewById(R.id.btn_next));
        waitFor(add::isFinishing);
    }

    @Test
    public void theBalanceShowsItsMovementsAndARechargeGetsThePaymentServicesUnpaidAnswer() {
        User user = logIn("1");
        server.moveMoney(user, new BigDecimal("100"), "任务收入", "profit");
        IncomeDetailActivity detail = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        waitFor(() -> text(detail, R.id.tv_money).equals("100.00") && count(detail, R.id.rv) == 1);

        ChongzhiActivity recharge = open(detail, R.id.btn_recharge, ChongzhiActivity.class);
        click(recharge.findViewById(R.id.btn_determine));
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_money, "50");
        click(recharge.findViewById(R.id.btn_determine));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        click(recharge.findViewById(R.id.iv_wechat));
        assertTrue(recharge.findViewById(R.id.iv_wechat).isSelected());
        click(recharge.findViewById(R.id.btn_determine));
        waitFor(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
        // advance(1000) moves time on so any delayed follow-up runs before the check that no
        // activity was started.
        advance(1000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(new BigDecimal("100"), user.money);
    }

    @Test
    public void aWithdrawalToAlipayShowsTheFeeAndLowersTheBalance() {
        User user = logIn("1");
        user.alipayAccount = "wang@example.com";
        user.alipayRealName = "王五";
        // The popup row checks the stored alipay_account preference as well as the server record,
        // so it is set here; without it the row refuses, as the next test shows.
        setPref("alipay_account", user.alipayAccount);
        server.moveMoney(user, new BigDecimal("100"), "任务收入", "profit");
        withdrawVia(R.id.ll2);
        Intent intent = nextStarted();
        // Extra tag "2" selects the Alipay form of the withdrawal screen; the bank-card form uses
        // "3" further down.
        assertEquals("2", intent.getStringExtra("tag"));
        WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class, intent).setup().get();
        waitFor(() -> withdraw.findViewById(R.id.rl_bag).getVisibility() == View.VISIBLE);
        assertEquals("王五 (wang@example.com)", text(withdraw, R.id.tv_account));
        assertEquals("当前余额100.00元,", text(withdraw, R.id.tv_yue));
        type(withdraw, R.id.et_money, "50");
        // Fee worked through: 1.0% of 50 is 0.5, so 49.5 arrives, while the balance drops from 100
        // to 50 because the full amount is debited.
        assertEquals("实际到账49.5元(手续费1.0%)", text(withdraw, R.id.tv_shouxu));
        click(withdraw.findViewById(R.id.btn_tixian));
        waitFor(withdraw::isFinishing);
        assertEquals(new BigDecimal("50"), user.money);
        // Entry 0 of the ledger is the withdrawal, the movement made last.
        assertEquals("提现到支付宝", server.ledger(user).get(0).title);
    }

    @Test
    public void withdrawalsRefuseAMissingAccountASmallAmountAndMoreThanTheBalance() {
        User user = logIn("1");
        withdrawVia(R.id.ll2);
        // With no Alipay account the popup row only toasts and starts nothing.
        assertEquals("请先去绑定支付宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        user.alipayAccount = "wang@example.com";
        server.moveMoney(user, new BigDecimal("20"), "任务收入", "profit");
        // Only the server record holds an account now, so the screen is built straight from an
        // intent instead of through the popup.
        Intent intent = new Intent(app, WithdrawalsActivity.class).putExtra("tag", "2");
        WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class, intent).setup().get();
        waitFor(() -> withdraw.findViewById(R.id.rl_bag).getVisibility() == View.VISIBLE);
        click(withdraw.findViewById(R.id.btn_tixian));
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.et_money, "5");
        // Below the 10.0 minimum the hint line shows the minimum instead of the fee, and the
        // submit button repeats it as a toast.
        assertEquals("提现金额最少10.0", text(withdraw, R.id.tv_shouxu));
        click(withdraw.findViewById(R.id.btn_tixian));
        assertEquals("提现金额最少10.0", ShadowToast.getTextOfLatestToast());
        // 30 passes the local checks but is more than the 20 balance; the refusal comes back
        // asynchronously and the balance stays 20.
        type(withdraw, R.id.et_money, "30");
        click(withdraw.findViewById(R.id.btn_tixian));
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new BigDecimal("20"), user.money);
    }

    @Test
    public void aBankCardIsAddedListedAndPickedForAWithdrawal() {
        User user = logIn("1");
        // Tag "0" opens the card list for managing, where rl_add shows; tag "1" opens it as a
        // picker, where rl_add is gone.
        ActivityController<MyBankcardActivity> manage = Robolectric.buildActivity(MyBankcardActivity.class,
                new Intent(app, MyBankcardActivity.class).putExtra("tag", "0")).setup();
        waitFor(() -> manage.get().findViewById(R.id.rl_add).getVisibility() == View.VISIBLE);
        addCard(manage.get(), "6222020200112233445");
        addCard(manage.get(), "6228480400112233");
        // The stored number is grouped in fours, so 19 digits become 4+4+4+4+3, and each card
        // carries the bank name looked up for its number.
        assertEquals("6222 0202 0011 2233 445", user.bankCards.get(0).get("bank_card").getAsString());
        assertEquals("中国工商银行", user.bankCards.get(0).get("bank_type").getAsString());
        assertEquals("中国农业银行", user.bankCards.get(1).get("bank_type").getAsString());
        assertEquals("1", pref("bank_card"));
        // Pausing and resuming makes the list reload, which is when both new cards appear.
        manage.pause().resume();
        waitFor(() -> count(manage.get(), R.id.rv) == 2);

        server.moveMoney(user, new BigDecimal("100"), "任务收入", "profit");
        WithdrawalsActivity withdraw = Robolectric.buildActivity(WithdrawalsActivity.class,
                new Intent(app, WithdrawalsActivity.class).putExtra("tag", "3")).setup().get();
        // The first card added is the one offered, shown with its last four digits, 3445.
        waitFor(() -> text(withdraw, R.id.tv_account).equals("中国工商银行 (3445)"));
        click(withdraw.findViewById(R.id.tv_huan));
        Intent pick = nextStarted();
        assertEquals("1", pick.getStringExtra("tag"));
        MyBankcardActivity picker = Robolectric.buildActivity(MyBankcardActivity.class, pick).setup().get();
        waitFor(() -> count(picker, R.id.rv) == 2);
        RecyclerView rv = picker.findViewById(R.id.rv);
        // Robolectric does not lay views out by itself; measuring and laying out the list creates
        // the view holders, or findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        click(rv.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.GONE, picker.findViewById(R.id.rl_add).getVisibility());
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are delivered to the withdrawal screen by hand.
        shadowOf(withdraw).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("中国农业银行 (2233)", text(withdraw, R.id.tv_account));
        type(withdraw, R.id.et_money, "40");
        click(withdraw.findViewById(R.id.btn_tixian));
        waitFor(withdraw::isFinishing);
        // 100 seeded minus 40 withdrawn leaves 60.
        assertEquals(new BigDecimal("60"), user.money);
        assertEquals("提现到银行卡", server.ledger(user).get(0).title);
    }

    @Test
    public void aNewBankCardRefusesEachMissingOrBadFieldInTurn() {
        logIn("1");
        AddBankcardActivity add = Robolectric.buildActivity(AddBankcardActivity.class).setup().get();
        click(add.findViewById(R.id.btn_next));
        assertEquals("请输入本人银行卡号", ShadowToast.getTextOfLatestToast());
        // Eight digits are too short; the card-type field shows the length message as soon as the
        // number is typed, before any submit.
        type(add, R.id.et_bank_card, "62220202");
        assertEquals("银行卡号长度不足", text(add, R.id.et_card_type));
        click(add.findViewById(R.id.btn_next));
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_bank_card, "1234567890123456");
        assertEquals("没有查询到该银行卡信息", text(add, R.id.et_card_type));
        type(add, R.id.et_bank_card, "6222020200112233445");
        assertEquals("中国工商银行", text(add, R.id.et_card_type));
        // Each step types one field, found by its id name (empty means no change), and then
        // submits; fields are checked in this order, so each toast names the first field still
        // wrong.
        String[][] steps = {
                {"", "请输入本人真实姓名"},
                {"et_name=张三", "请输入银行预留手机号"},
                {"et_mobile=2380000000", "请输入正确的手机号"},
                {"et_mobile=13800000009", "请同意协议"},
        };
        // This tap leaves the agreement box in the state the last step refuses; the tap after the
        // loop flips it back.
        click(add.findViewById(R.id.rb_agree));
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] kv = step[0].split("=");
                type(add, app.getResources().getIdentifier(kv[0], "id", app.getPackageName()), kv[1]);
            }
            click(add.findViewById(R.id.btn_next));
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        click(add.findViewById(R.id.rb_agree));
        // With every other field valid, a number with no known bank is still refused at submit and
        // the screen stays open.
        type(add, R.id.et_bank_card, "1234567890123456");
        click(add.findViewById(R.id.btn_next));
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void earningsAndTheTeamRefreshAndLoadMore() {
        User parent = logIn("1");
        User user = logIn("1");
        user.invitedBy = parent.mobile;
        // Twelve profits of 5 make 60; the -3 pay movement shows in neither the total nor the
        // list.
        for (int i = 0; i < 12; i++) server.moveMoney(user, new BigDecimal("5"), "任务收入" + i, "profit");
        server.moveMoney(user, new BigDecimal("-3"), "余额支付", "pay");
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        // Pages hold ten rows: the first load shows 10, a load-more brings 12, and a pull-down
        // refresh returns to the first page's 10.
        waitFor(() -> count(profit, R.id.rv) == 10);
        assertEquals("总收入: 60.00", text(profit, R.id.tv_all));
        assertEquals("60.00元", text(profit, R.id.tv_day));
        ViewGroup refresh = profit.findViewById(R.id.refreshLayout);
        // A failed load-more comes first, so the later pull-up checks that the list recovers and
        // still loads page two.
        failedLoadMore(refresh, "member/profit", 1);
        drag(refresh, -300);
        waitFor(() -> count(profit, R.id.rv) == 12);
        drag(refresh, 300);
        waitFor(() -> count(profit, R.id.rv) == 10);

        // Eleven invited members give one full page of 10 and a single row on page two.
        for (int i = 0; i < 11; i++) server.addUser(newPhone(), "secret1", "队员" + i, "1").invitedBy = user.mobile;
        MyDevelopmentActivity team = Robolectric.buildActivity(MyDevelopmentActivity.class).setup().get();
        waitFor(() -> count(team, R.id.rv) == 10);
        assertEquals(parent.username, text(team, R.id.tv_shangji));
        // The count of onfail lines runs over the whole test, so the team's failure is the second
        // one.
        failedLoadMore(team.findViewById(R.id.refreshLayout), "member/team", 2);
        drag(team.findViewById(R.id.refreshLayout), -300);
        waitFor(() -> count(team, R.id.rv) == 11);
    }

    /** A load-more that fails as a dropped network does, until its failure has come back. */
    private static void failedLoadMore(ViewGroup refresh, String path, long failures) {
        // failNext makes the next request to path fail; the number of onfail lines logged under
        // getinfo tells the helper that the failure has come back.
        server.failNext(path);
        drag(refresh, -300);
        waitFor(() -> ShadowLog.getLogsForTag("getinfo").stream().filter(l -> l.msg.startsWith("onfail")).count() == failures);
    }

    @Test
    public void aStoppedNewCardScreenSendsNothingOnAnotherScreensTokenCheckButRetriesItsOwn() {
        User user = logIn("1");
        ActivityController<AddBankcardActivity> add = Robolectric.buildActivity(AddBankcardActivity.class).setup();
        type(add.get(), R.id.et_bank_card, "6222020200112233445");
        type(add.get(), R.id.et_name, "张三");
        type(add.get(), R.id.et_mobile, "13800000009");
        // Stopped with a filled form, so only a submit should send anything.
        add.pause().stop();
        String old = user.token;
        server.expireToken(user);
        // Another screen meets the expired token and triggers the refresh that changes the stored
        // user_token.
        Robolectric.buildActivity(MyBankcardActivity.class, new Intent(app, MyBankcardActivity.class).putExtra("tag", "0")).setup();
        waitFor(() -> !old.equals(pref("user_token")));
        // Half a second of real time gives any send from the stopped screen time to reach the
        // server before checking that none did.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertTrue(user.bankCards.isEmpty());

        // Back in the foreground, the screen's own submit meets an expired token, is sent again
        // after the refresh, and adds exactly one card.
        add.start().resume();
        server.expireToken(user);
        click(add.get().findViewById(R.id.btn_next));
        waitFor(add.get()::isFinishing);
        assertEquals(1, user.bankCards.size());
    }

    @Test
    public void theInviteCodeShowsTheQrCodeOfTheMobileTheServerReturns() {
        User user = logIn("1");
        server.addUser(newPhone(), "secret1", "朋友", "1").invitedBy = user.mobile;
        MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        waitFor(() -> ((ImageView) code.findViewById(R.id.iv_code)).getDrawable() != null);
        // The code text is the user's mobile and the count is the one invited friend.
        assertEquals(user.mobile, text(code, R.id.tv_code));
        assertEquals("1", text(code, R.id.tv_num));
        synchronized (server) { // the server answers once the screen is gone
            Robolectric.buildActivity(MyCodeActivity.class).setup().pause().stop().destroy();
        }
        // Two getcode log lines mean both screens' requests were answered, including the one whose
        // screen was already destroyed.
        waitFor(() -> ShadowLog.getLogsForTag("getcode").size() == 2);
    }

    /**
     * Filled by onPassword while the test is registered on the default EventBus.
     */
    private final List<SuccessMessage> entered = new ArrayList<>();

    @Subscribe
    public void onPassword(SuccessMessage message) {
        entered.add(message);
    }

    @Test
    public void thePayPasswordSheetShowsTheAmountAndPostsTheSixDigits() {
        logIn("1");
        Activity host = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        ZhifuDialog dialog = new ZhifuDialog(host);
        dialog.setInitMessage("商品费用", "20.00", "100.00");
        // Registered after the sheet is set up and unregistered in finally, so a failed assertion
        // leaves no subscriber on the shared default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            dialog.show();
            assertEquals("20.00", ((android.widget.TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
            assertEquals("余额¥100.00", ((android.widget.TextView) dialog.findViewById(R.id.tv_yue)).getText().toString());
            ((android.widget.EditText) dialog.findViewById(R.id.password)).setText("123456");
            assertFalse(dialog.isShowing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Checked after unregistering: exactly one message, with code 200 and the typed digits.
        assertEquals(1, entered.size());
        assertEquals(200, entered.get(0).getCode());
        assertEquals("123456", entered.get(0).getInputPwd());
        assertNotNull(dialog.findViewById(R.id.iv_pic));
    }
}
