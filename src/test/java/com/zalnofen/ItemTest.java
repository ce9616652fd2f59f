/*
 * Drives the second-hand item screens end to end under Robolectric against the server object from
 * ScreensTestBase. Each test seeds users, items and paid orders straight into that server and then
 * clicks through activities, dialogs and lists. The item and paidBy helpers build listed or
 * already-paid items without going through the buying screens. The detail, sellersItems and
 * boughtItems helpers open a screen and return only once its title or list has loaded. Assertions
 * read both the rendered rows and the server objects (balances, orders, return status), so each
 * screen action is checked where it lands.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalnofen.activity.ConfirmOrderActivity;
import com.zalnofen.activity.FabuInfoActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.activity.MyFabuActivity;
import com.zalnofen.activity.MyWupinActivity;
import com.zalnofen.activity.WuPinConfirmOrderActivity;
import com.zalnofen.activity.WupinCancleActivity;
import com.zalnofen.activity.WupinDetailActivity;
import com.zalnofen.activity.WupinPingLunActivity;
import com.zalnofen.activity.WupinTuikuanActivity;
import com.zalnofen.activity.ZhifuSuccessActivity;
import com.zalnofen.dialog.FahuoDialog;
import com.zalnofen.dialog.ShenheDialog;
import com.zalnofen.dialog.WuLiuDialog;
import com.zalnofen.entity.ChaWuLiuBean;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.fragment.MyFabuWupinFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Post;
import replacement.User;

import static org.robolectric.Shadows.shadowOf;

/** Second-hand items between a seller and a buyer: the list, buying, shipping, receipt, refunds. */
public class ItemTest extends ScreensTestBase {

    /** A published item of the seller, east of the place by that many degrees. */
    private static Post item(User seller, String category, String title, String price, double[] place, double east) {
        // Only the longitude moves by east. Items seeded with east 0, 0.005 and 0.1 therefore lie
        // in a row at growing distance from the place. The content is built from the title, and
        // the seller's mobile is copied onto the item.
        Post p = new Post();
        p.userId = seller.id;
        p.forum = "2";
        p.categoryId = category;
        p.title = title;
        p.content = title + "，九成新";
        p.mobile = seller.mobile;
        p.price = price;
        p.lng = String.valueOf(place[0] + east);
        p.lat = String.valueOf(place[1]);
        p.files.add("seed/splash.png");
        p.paid = true;
        // Returns the stored post, whose id and order fields the tests read back later.
        return server.addForumPost(p);
    }

    /**
     * Seeds two items near the place and one 0.1 degrees away, plus a work post. A sticky location
     * is posted so the main screen's lists are measured from that place.
     */
    @Test
    public void theItemsListFiltersOpensAnItemAndABoughtItemLeavesOnlyItsList() {
        double[] here = place();
        User seller = server.addUser(newPhone(), "secret1", "卖家", "1");
        item(seller, "7", "旧手机", "300", here, 0);
        item(seller, "8", "旧书桌", "80", here, 0.005);
        item(seller, "8", "远处的沙发", "500", here, 0.1);
        WorkTest.work(seller, "1", "1", "搬沙发", here, 0);
        logIn(buyer());
        EventBus.getDefault().postSticky(new LocationMessage(100, String.valueOf(here[0]), String.valueOf(here[1])));
        ActivityController<MainActivity> main = controller(MainActivity.class, new Intent(app, MainActivity.class));
        click(main.get().findViewById(R.id.rb_tab_items));
        // Only the two close items show at first; the far sofa needs a wider distance or a search
        // to appear.
        waitFor(() -> fragment(main.get(), 1) != null && count(fragment(main.get(), 1).findViewById(R.id.recyclerView)) == 2);
        View items = fragment(main.get(), 1);
        View list = items.findViewById(R.id.recyclerView);
        assertEquals("旧手机", field(row(list, 0), R.id.tv_title));

        // The filter click is repeated inside the wait until a popup window is showing.
        waitFor(() -> {
            click(items.findViewById(R.id.rl2));
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        // Picking the third category row leaves a single row, the desk.
        click(row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv), 2));
        waitFor(() -> count(list) == 1 && field(row(list, 0), R.id.tv_title).equals("旧书桌"));

        // Setting the distance to 20 in the dialog keeps the category and brings the farther
        // category-8 sofa in, so two rows show.
        click(items.findViewById(R.id.iv_head));
        type(ShadowDialog.getLatestDialog(), R.id.et_distance, "20");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        waitFor(() -> count(list) == 2);

        click(main.get().findViewById(R.id.tv_search));
        com.zalnofen.activity.WorkSearchActivity search = opened(com.zalnofen.activity.WorkSearchActivity.class);
        type(search, R.id.et_search, "沙发");
        click(search.findViewById(R.id.tv_search));
        // Main is paused and resumed as on return from search, after which the list holds only the
        // sofa.
        main.pause().resume();
        waitFor(() -> count(list) == 1 && field(row(list, 0), R.id.tv_title).equals("远处的沙发"));
        click(row(list, 0));
        WupinDetailActivity detail = opened(WupinDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_title).equals("远处的沙发"));

        // bought from the balance: the item leaves the items tab, the works tab keeps its row
        View works = fragment(main.get(), 0).findViewById(R.id.recyclerView);
        // The works tab is counted before buying, so the later assertion shows the purchase
        // removed only the item.
        waitFor(() -> count(works) == 1);
        click(detail.findViewById(R.id.tv_paixia));
        ConfirmOrderActivity order = opened(ConfirmOrderActivity.class);
        waitFor(() -> !text(order, R.id.tv_address).isEmpty());
        click(order.findViewById(R.id.iv_yue));
        click(order.findViewById(R.id.tv_buy));
        // 123456 is the payment password that succeeds here; the next test shows 111111 being
        // refused.
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitStarted(ZhifuSuccessActivity.class);
        // Once payment succeeds, the item is gone from the items tab while the work row stays.
        assertEquals(0, count(list));
        assertEquals(1, count(works));
    }

    /**
     * Opens the detail screen with the item id, the seller id, tag "3" and index 0. It returns
     * only once the title shows, so the buttons clicked next act on loaded data.
     */
    private WupinDetailActivity detail(Post item) {
        WupinDetailActivity screen = start(WupinDetailActivity.class, new Intent(app, WupinDetailActivity.class)
                .putExtra("fid", item.id).putExtra("id", item.userId).putExtra("tag", "3").putExtra("mIndex", 0));
        waitFor(() -> text(screen, R.id.tv_title).equals(item.title));
        return screen;
    }

    @Test
    public void anItemIsBoughtFromTheBalanceOrPaidLaterOrCancelledWithAReason() {
        double[] here = place();
        User seller = server.addUser(newPhone(), "secret1", "卖家", "1");
        Post phone = item(seller, "7", "旧手机", "300", here, 0);
        Post desk = item(seller, "8", "旧书桌", "80", here, 0);
        User buyer = buyer();
        logIn(buyer);
        click(detail(phone).findViewById(R.id.tv_paixia));
        ConfirmOrderActivity order = opened(ConfirmOrderActivity.class);
        waitFor(() -> !text(order, R.id.tv_address).isEmpty());
        click(order.findViewById(R.id.iv_yue));
        click(order.findViewById(R.id.tv_buy));
        type(ShadowDialog.getLatestDialog(), R.id.password, "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // BigDecimal.equals compares scale as well as value, so the balance is set to two places
        // first; the wrong password leaves it at 500.00.
        assertEquals(new BigDecimal("500.00"), buyer.money.setScale(2));

        // paid later from the list of what the buyer bought
        advance(600);
        MyWupinActivity bought = opened(MyWupinActivity.class);
        View list = bought.findViewById(R.id.rv);
        waitFor(() -> count(list) == 1);
        assertEquals("待支付", field(row(list, 0), R.id.tv_jindu));
        click(row(list, 0).findViewById(R.id.btn_zhifu));
        WuPinConfirmOrderActivity pay = opened(WuPinConfirmOrderActivity.class);
        waitFor(() -> text(pay, R.id.tv_allprice).contains("300"));
        click(pay.findViewById(R.id.iv_yue));
        click(pay.findViewById(R.id.tv_buy));
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitStarted(ZhifuSuccessActivity.class);
        // 500.00 minus the 300 phone leaves 200.00.
        assertEquals(new BigDecimal("200.00"), buyer.money.setScale(2));

        // an order left unpaid (Alipay isn't here) is cancelled with a reason
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the success screen
        }
        click(detail(desk).findViewById(R.id.tv_paixia));
        ConfirmOrderActivity second = opened(ConfirmOrderActivity.class);
        waitFor(() -> !text(second, R.id.tv_address).isEmpty());
        // Without picking the balance, buying takes the other payment path, which ends with 支付失败
        // and leaves the order unpaid.
        click(second.findViewById(R.id.tv_buy));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        advance(600);
        MyWupinActivity unpaid = opened(MyWupinActivity.class);
        View rows = unpaid.findViewById(R.id.rv);
        // Two rows now, the paid phone and the unpaid desk; row 0 is the desk, the newer order.
        waitFor(() -> count(rows) == 2);
        click(row(rows, 0).findViewById(R.id.btn_cancle));
        WupinCancleActivity cancel = opened(WupinCancleActivity.class);
        // An empty reason is refused with a toast before anything is sent.
        click(cancel.findViewById(R.id.btn_determine));
        assertEquals("请填写订单取消原因", ShadowToast.getTextOfLatestToast());
        type(cancel, R.id.editText, "买错了");
        click(cancel.findViewById(R.id.btn_determine));
        waitFor(cancel::isFinishing);
        // Cancelling clears the desk's order on the server.
        assertEquals(null, desk.order);
    }

    @Test
    public void anItemNotLoadedOpensNothingAndAnAddressPickedForTheOrderIsSent() {
        User seller = server.addUser(newPhone(), "secret1", "卖家", "1");
        Post desk = item(seller, "8", "旧书桌", "80", place(), 0);
        User buyer = server.addUser(newPhone(), "secret1", "买家", "1");
        logIn(buyer);
        // The next seeforum request fails, so the detail screen never loads its item; contacting
        // and buying must then start no screen.
        server.failNext("forum/seeforum");
        WupinDetailActivity failed = start(WupinDetailActivity.class, new Intent(app, WupinDetailActivity.class)
                .putExtra("fid", desk.id).putExtra("id", seller.id));
        settle();
        click(failed.findViewById(R.id.ll_lianxi));
        click(failed.findViewById(R.id.tv_paixia));
        settle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // no default address: one picked on the address screen goes with the order
        click(detail(desk).findViewById(R.id.tv_paixia));
        ConfirmOrderActivity order = opened(ConfirmOrderActivity.class);
        // The buyer created here has no default address, so the order screen shows the 亲暂无默认收货地址
        // prompt.
        waitFor(() -> text(order, R.id.tv_name).startsWith("亲暂无默认收货地址"));
        click(order.findViewById(R.id.rl_address));
        // The address screen's result is delivered by hand with request code 1; the order must
        // send that address as toShAddres.
        shadowOf(order).receiveResult(nextStarted(), 1, new Intent().putExtra("username", "买家")
                .putExtra("mobile", buyer.mobile).putExtra("address", "广东省深圳市南山区科技园1栋"));
        click(order.findViewById(R.id.tv_buy));
        waitFor(() -> desk.order != null);
        assertEquals("广东省深圳市南山区科技园1栋", desk.order.toShAddres);
    }

    @Test
    public void orderTotalsAddPricesInDecimal() {
        for (Class<? extends Activity> screen : Arrays.asList(ConfirmOrderActivity.class, WuPinConfirmOrderActivity.class)) {
            ShopEntity cart = new ShopEntity();
            cart.setData(new ArrayList<>());
            for (String price : new String[]{"1.1", "2.2"}) {
                ShopEntity.DataBean row = new ShopEntity.DataBean();
                row.setMoney(price);
                cart.getData().add(row);
            }
            // EventBus keeps one sticky event per type, so each pass replaces the previous cart.
            // The screen is destroyed before the next pass builds the other one.
            EventBus.getDefault().postSticky(cart);
            ActivityController<? extends Activity> order = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("from", "2").putExtra("fid", "0")).setup();
            assertEquals("3.3", text(order.get(), R.id.tv_allprice));
            order.pause().stop().destroy();
        }
    }

    @Test
    public void theShipRefundAndLogisticsDialogsShowWithTheirDataSetFirst() {
        // Each dialog gets its data before show: an empty company list, a reason string and an
        // empty logistics bean. All three must still be showing.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FahuoDialog ship = new FahuoDialog(host);
        ship.setData(new ArrayList<>());
        ship.show();
        ShenheDialog refund = new ShenheDialog(host);
        refund.setData("质量问题");
        refund.show();
        WuLiuDialog logistics = new WuLiuDialog(host);
        logistics.setData(new ChaWuLiuBean.DataBean());
        logistics.show();
        assertTrue(ship.isShowing() && refund.isShowing() && logistics.isShowing());
    }

    /** The item, bought and paid by the buyer (as on their phone). */
    private static void paidBy(Post item, User buyer) {
        // Both fields are set while holding the server's monitor, so code locking the same object
        // never sees an order that exists but is not yet paid.
        synchronized (server) {
            item.order = new Post.Order(buyer.id, "买家", buyer.mobile, "广东省深圳市南山区科技园1栋", item.price);
            item.order.paid = true;
        }
    }

    /** The seller's published items, in MyFabuActivity's second tab. */
    private View sellersItems() {
        MyFabuActivity mine = start(MyFabuActivity.class, new Intent(app, MyFabuActivity.class));
        click(mine.findViewById(R.id.tv_wupin));
        // The list is returned only once it has rows, so callers can read row 0 at once; the
        // seller must own at least one item for the wait to be met.
        waitFor(() -> fragment(mine, 1) != null && count(fragment(mine, 1).findViewById(R.id.rv)) > 0);
        return fragment(mine, 1).findViewById(R.id.rv);
    }

    private View boughtItems() {
        MyWupinActivity bought = start(MyWupinActivity.class, new Intent(app, MyWupinActivity.class));
        // Like sellersItems, this waits for at least one row, so the buyer needs an order first.
        waitFor(() -> count(bought.findViewById(R.id.rv)) > 0);
        return bought.findViewById(R.id.rv);
    }

    @Test
    public void theSellerShipsTheBuyerSeesTheLogisticsConfirmsReceiptAndReviews() {
        User seller = server.addUser(newPhone(), "secret1", "卖家", "1");
        Post phone = item(seller, "7", "旧手机", "300", place(), 0);
        User buyer = buyer();
        paidBy(phone, buyer);
        logIn(seller);
        View list = sellersItems();
        // paidBy put a paid order on the phone, so the seller's row reads 待发货.
        assertEquals("待发货", field(row(list, 0), R.id.tv_jindu));
        click(row(list, 0).findViewById(R.id.btn_fahuo));
        // The ship dialog is used only once its company list has its five rows.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null
                && count(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)) == 5);
        Dialog ship = ShadowDialog.getLatestDialog();
        // Tracking number is checked first, then company; each missing field stops the confirm
        // with its own toast.
        click(ship.findViewById(R.id.determine));
        assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
        type(ship, R.id.et_dan, "SF1234567890");
        click(ship.findViewById(R.id.determine));
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast());
        // Row 0's company is the one the buyer's logistics dialog later names as 顺丰速运.
        click(row(ship.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_name));
        click(ship.findViewById(R.id.determine));
        waitFor(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
        // the seller's own item opens as theirs
        click(row(list, 0).findViewById(R.id.rl_body));
        // The seller's own row opens the detail with the seller's id as the id extra.
        assertEquals(seller.id, nextStarted().getStringExtra("id"));

        switchTo(buyer);
        View bought = boughtItems();
        // A shipped order still offers the buyer the btn_tuikuan2 refund button.
        assertEquals(View.VISIBLE, row(bought, 0).findViewById(R.id.btn_tuikuan2).getVisibility());
        click(row(bought, 0).findViewById(R.id.btn_wuliu));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_danhao) != null
                && field(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_danhao).contains("SF1234567890"));
        assertTrue(field(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_wuliu).contains("顺丰速运"));
        // The receipt dialog stays open while a second paid order is seeded and the list
        // refreshed. The desk takes row 0 and pushes the phone to row 1, so the confirm must still
        // act on the phone.
        click(row(bought, 0).findViewById(R.id.btn_shouhuo));
        // another order comes to the top of the list while the receipt is confirmed
        paidBy(item(seller, "8", "旧书桌", "80", place(), 0), buyer);
        drag((View) bought.getParent(), 250);
        waitFor(() -> count(bought) == 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.determine));
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        // Receipt moves the phone's 300 to the seller, and the phone, now at row 1, reads 已完成.
        assertEquals(new BigDecimal("300.00"), seller.money.setScale(2));
        assertEquals("已完成", field(row(bought, 1), R.id.tv_jindu));
        click(row(bought, 1).findViewById(R.id.btn_pingjia));
        WupinPingLunActivity review = opened(WupinPingLunActivity.class);
        // Submitting without stars is refused; clicking the fifth child of the star bar sets a
        // rating.
        click(review.findViewById(R.id.btn_determine));
        assertEquals("请评价物品星级", ShadowToast.getTextOfLatestToast());
        click(((ViewGroup) review.findViewById(R.id.star)).getChildAt(4));
        type(review, R.id.editText, "成色很好");
        click(review.findViewById(R.id.btn_determine));
        waitFor(review::isFinishing);
        // the seller's profile from the item lists the review received for it
        click(detail(phone).findViewById(R.id.iv_user));
        FabuInfoActivity profile = opened(FabuInfoActivity.class);
        waitFor(() -> count(profile.findViewById(R.id.rv)) == 1);
        assertEquals("成色很好", field(row(profile.findViewById(R.id.rv), 0), R.id.tv_content));

        switchTo(seller);
        View after = sellersItems();
        // The phone sits at row 1 of the seller's list too, under the desk, and its review opens
        // in a dialog with the buyer's text.
        waitFor(() -> field(row(after, 1), R.id.tv_jindu).equals("已完成"));
        click(row(after, 1).findViewById(R.id.btn_ckpinglun));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_reason) != null
                && field(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_reason).equals("成色很好"));
    }

    @Test
    public void refundsAreAgreedOrRefusedItemsDelistedAndMyItemsPaged() {
        double[] here = place();
        User seller = server.addUser(newPhone(), "secret1", "卖家", "1");
        User buyer = buyer();
        // Twelve filler items plus the two orders make fourteen, more than the first page of ten.
        for (int i = 0; i < 12; i++) item(seller, "8", "物品" + i, "50", here, 0);
        Post agreed = item(seller, "7", "旧手机", "300", here, 0);
        Post refused = item(seller, "7", "旧相机", "200", here, 0);
        paidBy(agreed, buyer);
        paidBy(refused, buyer);
        logIn(buyer);
        View bought = boughtItems();
        // Both paid orders get a refund request. An empty reason is refused, and the first reason
        // row fills the text with 质量问题.
        for (int i = 0; i < 2; i++) {
            click(row(bought, i).findViewById(R.id.btn_tuikuan));
            WupinTuikuanActivity ask = opened(WupinTuikuanActivity.class);
            click(ask.findViewById(R.id.btn_determine));
            assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
            click(ask.findViewById(R.id.rl_reason));
            click(row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), 0));
            assertEquals("质量问题", text(ask, R.id.editText));
            click(ask.findViewById(R.id.btn_determine));
            waitFor(ask::isFinishing);
        }

        switchTo(seller);
        View list = sellersItems();
        // The first page holds ten rows, newest first, so the refused camera is row 0 and the
        // phone row 1.
        waitFor(() -> count(list) == 10);
        assertEquals("旧相机", field(row(list, 0), R.id.tv_title));
        for (int i = 0; i < 2; i++) {
            // The previous dialog is kept so the wait passes only once a new refund dialog with
            // this order's reason is up.
            Dialog before = ShadowDialog.getLatestDialog();
            click(row(list, i).findViewById(R.id.btn_all));
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_reason) != null
                    && field(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_reason).contains("质量问题"));
            // On the second pass the list is refreshed under the open dialog. The new item pushes
            // the phone to row 2, and agreeing must still refund the phone.
            if (i == 1) {
                // a new item comes to the top of the list while the refund is answered
                item(seller, "8", "新物品", "50", here, 0);
                drag((View) list.getParent(), 250);
                waitFor(() -> field(row(list, 0), R.id.tv_title).equals("新物品"));
            }
            click(ShadowDialog.getLatestDialog().findViewById(i == 0 ? R.id.cancle : R.id.determine));
            String answer = i == 0 ? "已拒绝退款" : "已同意退款";
            waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Refusal leaves return status 3 and agreement 2. The 300 refund brings the buyer from 500
        // to 800.00, and the phone at row 2 reads as still to ship but refunded.
        assertEquals("3", refused.order.returnStatus);
        assertEquals("2", agreed.order.returnStatus);
        assertEquals(new BigDecimal("800.00"), buyer.money.setScale(2));
        assertEquals("待发货(已退款)", field(row(list, 2), R.id.tv_jindu));

        // delist two on show at once; the rest come ten at a time, also after a load-more failed
        List<Dialog> asks = new ArrayList<>();
        // Both delist dialogs are opened before either is confirmed, so two answers arrive one
        // after another against the same list.
        for (int i = 3; i < 5; i++) {
            click(row(list, i).findViewById(R.id.btn_xiajia));
            asks.add(ShadowDialog.getLatestDialog());
        }
        for (Dialog ask : asks) click(ask.findViewById(R.id.determine));
        // The refreshed list showed ten of fifteen items. Delisting 物品11 and 物品10 at rows 3 and 4
        // leaves eight rows, with 物品9 moving up to row 3.
        waitFor(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()) && count(list) == 8);
        assertEquals("物品9", field(row(list, 3), R.id.tv_title));
        RecyclerView rv = (RecyclerView) list;
        advance(200);
        // Scrolling to the last row between time steps reaches the end of the list, where load
        // more is driven against member/myrelease.
        rv.scrollToPosition(7);
        advance(200);
        loadMoreAfterAFailure((View) list.getParent(), "member/myrelease");
        // Thirteen items remain, so a second page from offset ten adds three to the eight rows,
        // giving eleven.
        waitFor(() -> count(list) == 11);

        // answers that come after the screen is gone: the list, and a failed one
        for (int i = 0; i < 2; i++) {
            // A fresh screen's second fragment is asked for its list, and the screen is destroyed
            // before the answer is settled. The second pass makes that request fail.
            ActivityController<MyFabuActivity> gone = Robolectric.buildActivity(MyFabuActivity.class).setup();
            settle();
            if (i == 1) server.failNext("member/myrelease");
            ((MyFabuWupinFragment) gone.get().getSupportFragmentManager().getFragments().get(1)).getWuPinList();
            gone.pause().stop().destroy();
            settle();
        }
    }

    @Test
    public void myBoughtItemsLoadAgainThePageThatFailed() {
        double[] here = place();
        User seller = server.addUser(newPhone(), "secret1", "卖家", "1");
        User buyer = server.addUser(newPhone(), "secret1", "买家", "1");
        // Eleven paid orders: the first page shows ten, and the eleventh appears only after load
        // more on member/mygoods succeeds following a failure.
        for (int i = 0; i < 11; i++) paidBy(item(seller, "8", "物品" + i, "50", here, 0), buyer);
        logIn(buyer);
        View bought = boughtItems();
        waitFor(() -> count(bought) == 10);
        ((RecyclerView) bought).scrollToPosition(9);
        advance(200);
        loadMoreAfterAFailure((View) bought.getParent(), "member/mygoods");
        waitFor(() -> count(bought) == 11);
    }
}
