/*
 * Tests a buyer's store orders against the replacement server: the five tabs of OrderActivity,
 * cancelling, confirming receipt, deleting, paying from the balance, the order detail and
 * after-sales refunds. Orders are seeded with server.addGoodsOrder under a status string, the
 * buyer is logged in, and only then is the screen opened. tab() finds each tab's list by fragment
 * class and listed() counts its rows, so waits can be phrased as row counts per tab. Effects are
 * checked on the GoodsOrder and User objects the server holds, whose fields the app's requests
 * change.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalnofen.activity.CartConfirmOrderActivity;
import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.activity.OrderActivity;
import com.zalnofen.activity.OrderDetailActivity;
import com.zalnofen.activity.ShouhouActivity;
import com.zalnofen.activity.TuikuanzhongActivity;
import com.zalnofen.fragment.AllOrderFragment;
import com.zalnofen.fragment.OrderNocollectFragment;
import com.zalnofen.fragment.OrderNoevaluateFragment;
import com.zalnofen.fragment.OrderNopaidFragment;
import com.zalnofen.fragment.OrderNosendFragment;
import com.zalnofen.fragment.SwithMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import replacement.GoodsOrder;
import replacement.User;

/** A buyer's store orders: the five tabs, paying, cancelling, deleting, receipt, the detail, after-sales. */
public class OrderTest extends ScreensTestBase {

    /**
     * Merchants are users of type "2"; each call adds a new one under a fresh phone number.
     */
    private User merchant() {
        return server.addUser(newPhone(), "secret1", "小店", "2");
    }

    /** The orders screen, as the mine tab opens it. */
    private OrderActivity orders() {
        return start(OrderActivity.class, new Intent(app, OrderActivity.class));
    }

    /** The list of the orders screen's tab of that class. */
    private static View tab(OrderActivity screen, Class<? extends Fragment> page) {
        // Only fragments whose view already exists match, so a tab not yet created yields null;
        // the list is the view with id rv inside that fragment's view.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.rv);
        }
        return null;
    }

    private static int listed(OrderActivity screen, Class<? extends Fragment> page) {
        View list = tab(screen, page);
        // -1 stands for a tab whose view isn't there yet, kept apart from 0 so that a wait for an
        // empty tab cannot pass before the tab has been built.
        return list == null ? -1 : count(list);
    }

    @Test
    public void eachTabListsItsOrdersAndAnEmptyOneShowsItsImage() {
        User shop = merchant();
        User buyer = buyer();
        // One order for each status "0" to "4": the all tab must list five and each of the other
        // four tabs exactly one, so each of those statuses lands in one tab only.
        for (String status : new String[]{"0", "1", "2", "3", "4"}) server.addGoodsOrder(buyer, shop, status, "茶杯", "20", "1");
        logIn(buyer);
        OrderActivity screen = orders();
        waitFor(() -> listed(screen, AllOrderFragment.class) == 5 && listed(screen, OrderNopaidFragment.class) == 1
                && listed(screen, OrderNosendFragment.class) == 1 && listed(screen, OrderNocollectFragment.class) == 1
                && listed(screen, OrderNoevaluateFragment.class) == 1);
        assertEquals("等待买家付款", field(row(tab(screen, OrderNopaidFragment.class), 0), R.id.tv_status));

        // switchTo moves to a new person user with no orders; the empty all tab shows iv_show,
        // found through the list's parent, and its visibility is waited for because the list loads
        // from the server.
        switchTo(server.addUser(newPhone(), "secret1", "新人", "1"));
        OrderActivity empty = orders();
        waitFor(() -> {
            View list = tab(empty, AllOrderFragment.class);
            return list != null && ((View) list.getParent()).findViewById(R.id.iv_show).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void ordersArePaidCancelledReceivedAndDeletedAndMoveBetweenTabs() {
        User shop = merchant();
        User buyer = buyer();
        // Four orders: two unpaid, one shipped, one finished; toPay is two items at 20 each. The
        // first wait needs both the unpaid tab at 2 and the all tab at 4.
        GoodsOrder toPay = server.addGoodsOrder(buyer, shop, "0", "茶杯", "20", "2");
        server.addGoodsOrder(buyer, shop, "0", "茶叶", "30", "1");
        GoodsOrder shipped = server.addGoodsOrder(buyer, shop, "2", "茶壶", "100", "1");
        server.addGoodsOrder(buyer, shop, "4", "茶盘", "50", "1");
        logIn(buyer);
        OrderActivity screen = orders();
        waitFor(() -> listed(screen, OrderNopaidFragment.class) == 2 && listed(screen, AllOrderFragment.class) == 4);

        // cancel the newest unpaid one
        click(row(tab(screen, OrderNopaidFragment.class), 0).findViewById(R.id.tv_cancle));
        // Row 0 is the second unpaid order added, so cancelling it leaves toPay as the only unpaid
        // row, the one paid further down.
        waitFor(() -> listed(screen, OrderNopaidFragment.class) == 1);

        // confirm receipt of the shipped one: the shop gets the money
        click(row(tab(screen, OrderNocollectFragment.class), 0).findViewById(R.id.tv_pay));
        // Confirming receipt moves the order from the collect tab to the evaluate tab; the shop is
        // credited the one item at 100 and the order's status becomes "3".
        waitFor(() -> listed(screen, OrderNocollectFragment.class) == 0 && listed(screen, OrderNoevaluateFragment.class) == 1);
        assertEquals(new BigDecimal("100.00"), shop.money.setScale(2));
        assertEquals("3", shipped.status);

        // delete the finished one
        View all = tab(screen, AllOrderFragment.class);
        // The finished order is found by its button's delete label rather than by position; done
        // keeps the last matching row.
        int done = -1;
        for (int i = 0; i < count(all); i++) if (field(row(all, i), R.id.tv_pay).equals("删除订单")) done = i;
        click(row(all, done).findViewById(R.id.tv_pay));
        // A count of 3 shows that only the deletion removed a row: the cancelled order still
        // counts in the all tab.
        waitFor(() -> listed(screen, AllOrderFragment.class) == 3);

        // pay the other from the balance: a wrong password is refused
        click(row(tab(screen, OrderNopaidFragment.class), 0).findViewById(R.id.tv_pay));
        // The unpaid row's pay button opens the confirm screen; its address is waited for because
        // it loads from the server.
        CartConfirmOrderActivity pay = opened(CartConfirmOrderActivity.class);
        waitFor(() -> text(pay, R.id.tv_address).contains("科技园1栋"));
        // iv_yue picks payment from the balance and tv_buy asks for a pay password in a dialog.
        // The wrong one gets the server's refusal and the order stays unpaid, so buy is clicked
        // again for a new dialog with the right password.
        click(pay.findViewById(R.id.iv_yue));
        click(pay.findViewById(R.id.tv_buy));
        type(ShadowDialog.getLatestDialog(), R.id.password, "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        click(pay.findViewById(R.id.tv_buy));
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitFor(() -> "1".equals(toPay.status));
        // setScale(2) makes the comparison hold whatever scale the balance was stored with, since
        // BigDecimal.equals compares scale as well as value.
        assertEquals(new BigDecimal("460.00"), buyer.money.setScale(2));
    }

    @Test
    public void theDetailActsOnTheOrderAndOpensTheChatWithTheShop() {
        User shop = merchant();
        User buyer = buyer();
        GoodsOrder order = server.addGoodsOrder(buyer, shop, "0", "茶杯", "20", "1");
        logIn(buyer);
        OrderActivity screen = orders();
        waitFor(() -> listed(screen, OrderNopaidFragment.class) == 1);
        // The goods list nested inside the order row; clicking its first item opens the order's
        // detail screen.
        View goods = row(tab(screen, OrderNopaidFragment.class), 0).findViewById(R.id.recyclerView);
        click(row(goods, 0));
        OrderDetailActivity detail = opened(OrderDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_tip).equals("等待买家付款"));
        click(detail.findViewById(R.id.tv_talk));
        Intent chat = nextStarted();
        assertEquals(ChatShopActivity.class.getName(), chat.getComponent().getClassName());
        // The chat with the shop is opened with the shop's user id as aid and type_style "1".
        assertEquals(shop.id, chat.getStringExtra("aid"));
        assertEquals("1", chat.getStringExtra("type_style"));
        click(detail.findViewById(R.id.tv_cancle));
        // The finish is waited for rather than asserted at once, and the order's status on the
        // server must then read "-1".
        waitFor(detail::isFinishing);
        assertEquals("-1", order.status);
    }

    @Test
    public void afterSalesAsksWithAReasonAndTheProgressShowsByStatus() {
        User shop = merchant();
        User buyer = buyer();
        // One unsent order holding two goods; children index 1 is the second of them, the one the
        // refund is asked for.
        GoodsOrder order = server.addGoodsOrder(buyer, shop, "1", "茶杯", "20", "1", "茶叶", "30", "1");
        logIn(buyer);
        OrderActivity screen = orders();
        waitFor(() -> listed(screen, OrderNosendFragment.class) == 1);
        View row = row(tab(screen, OrderNosendFragment.class), 0);
        // The first tv_pay click switches the row into choosing goods, the same button then
        // reading the confirm label; a goods item is picked (index 1) and a second click opens the
        // after-sales form.
        click(row.findViewById(R.id.tv_pay));
        assertEquals("确定", field(row, R.id.tv_pay));
        click(row(row.findViewById(R.id.recyclerView), 1));
        click(row.findViewById(R.id.tv_pay));
        ShouhouActivity ask = opened(ShouhouActivity.class);
        // Submitting with no reason is refused on the spot; the reason is then picked as the first
        // entry of the dialog's list before submitting again.
        click(ask.findViewById(R.id.btn_determine));
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        click(ask.findViewById(R.id.rl_reason));
        click(row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), 0));
        click(ask.findViewById(R.id.btn_determine));
        TuikuanzhongActivity progress = opened(TuikuanzhongActivity.class);
        assertEquals("退款中", text(progress, R.id.title_title));
        // The refund is recorded on the second good only: returnStatus "1" and the reason chosen
        // in the dialog.
        assertEquals("1", order.children.get(1).returnStatus);
        assertEquals("质量问题", order.children.get(1).returnText);
        click(progress.findViewById(R.id.title_back));
        assertTrue(progress.isFinishing());

        // the shop agreed: the progress says so
        synchronized (server) {
            // Set while holding the server's monitor so the change does not race the server's own
            // handling of this order; "2" is the state in which the progress title must read
            // refund success.
            order.children.get(1).returnStatus = "2";
        }
        // The row is fetched again and the same three clicks reopen the progress screen for the
        // second good.
        View again = row(tab(screen, OrderNosendFragment.class), 0);
        click(again.findViewById(R.id.tv_pay));
        click(row(again.findViewById(R.id.recyclerView), 1));
        click(again.findViewById(R.id.tv_pay));
        TuikuanzhongActivity agreed = opened(TuikuanzhongActivity.class);
        assertEquals("退款成功", text(agreed, R.id.title_title));
        // The system back path finishes the screen too, like the title back button above.
        agreed.onBackPressed();
        assertTrue(agreed.isFinishing());
    }

    @Test
    public void answersThatArriveAfterTheOrdersScreenIsGoneAreDropped() {
        logIn(buyer());
        // Built through its controller instead of orders() so the test can destroy the screen
        // itself.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)).setup();
        // Both tabs must exist and be empty before the reload, so the screen has finished its
        // first load.
        waitFor(() -> listed(screen.get(), OrderNoevaluateFragment.class) == 0 && listed(screen.get(), AllOrderFragment.class) == 0);
        settle();
        // every tab reloads, and the user leaves before the answers come
        SwithMessage reload = new SwithMessage();
        reload.setCode(200);
        reload.setPosition(4);
        reload.setZero(true);
        EventBus.getDefault().post(reload);
        screen.pause().stop().destroy();
        settle();
    }

    /** Waits, without running the main looper, until the server has done it and its answer is on its way back. */
    private static void answered(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) Thread.sleep(10);
        // The extra 300 ms lets the answer travel back after the server changed the status;
        // sleeping instead of running the looper keeps the app from handling it yet.
        Thread.sleep(300);
    }

    @Test
    public void twoReceiptsConfirmedBeforeTheListIsRedrawnEachDropTheirOwnRow() throws InterruptedException {
        User shop = merchant();
        User buyer = buyer();
        // Two shipped orders; row 0 of the all tab is expected to be newer, as the wait after the
        // first click shows.
        GoodsOrder older = server.addGoodsOrder(buyer, shop, "2", "茶壶", "100", "1");
        GoodsOrder newer = server.addGoodsOrder(buyer, shop, "2", "茶盘", "50", "1");
        logIn(buyer);
        OrderActivity screen = orders();
        waitFor(() -> listed(screen, AllOrderFragment.class) == 2);
        View all = tab(screen, AllOrderFragment.class);
        // performClick is called directly and the looper is not run between the clicks, so the
        // second receipt goes out while the first answer is still unhandled and the list still
        // shows both rows. Each answer must still drop its own order, leaving two in the evaluate
        // tab.
        row(all, 0).findViewById(R.id.tv_pay).performClick();
        answered(() -> newer.status.equals("3"));
        row(all, 1).findViewById(R.id.tv_pay).performClick();
        answered(() -> older.status.equals("3"));
        waitFor(() -> listed(screen, OrderNoevaluateFragment.class) == 2);
    }
}
