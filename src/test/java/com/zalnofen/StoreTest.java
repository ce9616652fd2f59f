/*
 * Exercises MainActivity's store tab against the test server: listing, banners, categories,
 * search, the goods page, the cart and checkout. The private helpers are used in sequence. store()
 * posts a sticky location and opens the tab, goods() opens a card's GoodsDetailActivity, picker()
 * opens its spec dialog, pick() and quantity() fill it in, and pickAddress() carries an address
 * choice back to a confirm screen. Payments are checked against server state through ordersOf()
 * and the buyer's balance. Expected totals are unit price times quantity.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.zalnofen.activity.AddressActivity;
import com.zalnofen.activity.CartConfirmOrderActivity;
import com.zalnofen.activity.GoodsDetailActivity;
import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.activity.OrderActivity;
import com.zalnofen.activity.ShopActivity;
import com.zalnofen.activity.ShopCartActivity;
import com.zalnofen.activity.SortActivity;
import com.zalnofen.activity.SortContentActivity;
import com.zalnofen.activity.StoreConfirmOrderActivity;
import com.zalnofen.activity.WebActivity;
import com.zalnofen.activity.ZhifuSuccessActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.fragment.OrderNosendFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import replacement.GoodsOrder;
import replacement.User;

/** The store tab: goods, banners, categories and search, the goods page, the cart, buying now. */
public class StoreTest extends ScreensTestBase {

    /** The main screen on its store tab, with the goods listed. */
    private View store() {
        // The location is posted sticky before MainActivity starts, so a subscriber that registers
        // during startup still receives it.
        double[] here = place();
        EventBus.getDefault().postSticky(new LocationMessage(100, String.valueOf(here[0]), String.valueOf(here[1])));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main.findViewById(R.id.rb_tab_store));
        // Returns only once the second fragment exists and its grid holds five cards, the count
        // every store test starts from.
        waitFor(() -> fragment(main, 1) != null && count(fragment(main, 1).findViewById(R.id.recyclerView)) == 5);
        return fragment(main, 1);
    }

    /** The goods page that the store's card of that title opens. */
    private GoodsDetailActivity goods(View store, String title) {
        View grid = store.findViewById(R.id.recyclerView);
        // Every card whose title matches is clicked, with no stop at the first match; the page is
        // then taken from opened().
        for (int i = 0; i < count(grid); i++) if (field(row(grid, i), R.id.tv_title).equals(title)) click(row(grid, i));
        return opened(GoodsDetailActivity.class);
    }

    /** Opens the spec picker of the goods page by that button and returns its view. */
    private static View picker(GoodsDetailActivity detail, int button) {
        click(detail.findViewById(button));
        // The spec picker is a DialogFragment tagged "buy". The wait covers both its being added
        // after the click and its view having been created.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("buy") != null
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("buy")).getView() != null);
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("buy")).getView();
    }

    /** Picks in the spec picker each value, one a spec, in order. */
    private static void pick(View picker, String... values) {
        View specs = picker.findViewById(R.id.recyclerView);
        for (int i = 0; i < values.length; i++) {
            // Row i of the spec list takes values[i], so values must be given in row order. A
            // value with no matching choice clicks nothing.
            ViewGroup choices = row(specs, i).findViewById(R.id.ll_value);
            for (int j = 0; j < choices.getChildCount(); j++) {
                if (((TextView) choices.getChildAt(j)).getText().toString().equals(values[i])) click(choices.getChildAt(j));
            }
        }
    }

    private static View quantity(View picker) {
        View specs = picker.findViewById(R.id.recyclerView);
        // The last row of the spec list is taken as the quantity row; each click on its tv_jia
        // raises the amount by one.
        return row(specs, count(specs) - 1);
    }

    /** Shows the banner's picture of that position and taps it. */
    private static void tap(BGABanner banner, int position) {
        banner.setCurrentItem(position);
        // A view that was never laid out has zero size. Measuring and laying out the banner at
        // 1000 by 400 gives the shown picture bounds before it is clicked.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1000, 400);
        click(banner.getItemImageView(position));
    }

    /** Picks the buyer's one address in the address screen that the confirm screen's address row opens. */
    private void pickAddress(Activity confirm) {
        click(confirm.findViewById(R.id.rl_address));
        AddressActivity book = opened(AddressActivity.class);
        waitFor(() -> count(book.findViewById(R.id.rv)) == 1);
        click(row(book.findViewById(R.id.rv), 0));
        // Robolectric does not pass one activity's result to another by itself, so the address
        // screen's result code and intent are replayed into the confirm screen.
        shadowOf(confirm).receiveResult(book.getIntent(), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
    }

    private static List<GoodsOrder> ordersOf(User buyer) {
        List<GoodsOrder> mine = new ArrayList<>();
        // Matches on the buyer's id, so orders made by other users on the server are left out.
        for (GoodsOrder o : server.goodsOrders()) if (o.buyer.equals(buyer.id)) mine.add(o);
        return mine;
    }

    @Test
    public void theStoreTabListsGoodsAndItsBannersCategoriesAndSearchOpenThem() {
        View store = store();
        // Pulling the refresh layout reloads the list, and the count must come back to five.
        drag(store.findViewById(R.id.refreshLayout), 300);
        waitFor(() -> count(store.findViewById(R.id.recyclerView)) == 5);
        assertEquals(View.GONE, store.findViewById(R.id.rl_body).getVisibility());

        GoodsDetailActivity page = goods(store, "陶瓷马克杯");
        // A goods page loads its web view from UrlConst.GoodsDetail plus the goods id, which is 5
        // for this card.
        assertEquals(UrlConst.GoodsDetail + "5", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // the banners: a page, a shop, a goods item
        BGABanner banner = store.findViewById(R.id.contentBanner);
        waitFor(() -> banner.getItemCount() == 3);
        tap(banner, 0);
        WebActivity web = opened(WebActivity.class);
        // Only the end of the web page's URL is checked, so whatever server address precedes it
        // does not matter.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("api/member/see?goods_id=2"));
        tap(banner, 1);
        ShopActivity shop = opened(ShopActivity.class);
        waitFor(() -> count(shop.findViewById(R.id.rv)) == 3);
        tap(banner, 2);
        GoodsDetailActivity earphones = opened(GoodsDetailActivity.class);
        assertEquals(UrlConst.GoodsDetail + "3", shadowOf((WebView) earphones.findViewById(R.id.webView)).getLastLoadedUrl());

        // categories, then another one from the drop-down
        click(store.findViewById(R.id.iv_sort));
        SortActivity sort = opened(SortActivity.class);
        waitFor(() -> count(sort.findViewById(R.id.rv)) == 4);
        // Row 1 of the four categories opens a SortContentActivity with one item; the wait also
        // checks its type label.
        click(row(sort.findViewById(R.id.rv), 1));
        SortContentActivity digital = opened(SortContentActivity.class);
        waitFor(() -> count(digital.findViewById(R.id.rv)) == 1 && text(digital, R.id.tv_type).equals("数码"));
        click(digital.findViewById(R.id.tv_type));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        // The drop-down is the latest PopupWindow. Choosing its row 0 switches the same screen to
        // another category with two items, with no new activity opened.
        PopupWindow types = shadowOf(app).getLatestPopupWindow();
        waitFor(() -> count(types.getContentView().findViewById(R.id.rv)) == 4);
        click(row(types.getContentView().findViewById(R.id.rv), 0));
        waitFor(() -> count(digital.findViewById(R.id.rv)) == 2 && text(digital, R.id.tv_type).equals("服装"));

        // search
        click(store.findViewById(R.id.iv_search));
        SortContentActivity search = opened(SortContentActivity.class);
        waitFor(() -> count(search.findViewById(R.id.rv)) == 5);
        // Searching for this one character narrows the five goods to the single card whose title
        // contains it.
        type(search, R.id.et_search, "杯");
        click(search.findViewById(R.id.tv_search));
        waitFor(() -> count(search.findViewById(R.id.rv)) == 1);
        assertEquals("陶瓷马克杯", field(row(search.findViewById(R.id.rv), 0), R.id.tv_title));
    }

    @Test
    public void goodsGoToTheCartWhichChangesDeletesAndChecksOutFromTheBalance() {
        User buyer = buyer();
        logIn(buyer);
        View store = store();
        GoodsDetailActivity detail = goods(store, "纯棉短袖T恤");

        // a sold-out combination is refused, one in stock goes to the cart
        View picker = picker(detail, R.id.tv_add_cart);
        // This first pair is out of stock, so submitting only shows the stock toast. The picker
        // stays open for the next pick.
        pick(picker, "蓝色", "S");
        click(picker.findViewById(R.id.btn_submit));
        assertEquals("当前商品库存为0", ShadowToast.getTextOfLatestToast());
        pick(picker, "蓝色", "M");
        // One tv_jia click raises the quantity from 1 to 2 before submitting; the cart below shows
        // that 2 becoming 3.
        click(quantity(picker).findViewById(R.id.tv_jia));
        click(picker.findViewById(R.id.btn_submit));
        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        View again = picker(detail, R.id.tv_add_cart);
        pick(again, "红色", "S");
        // The toast count is taken first because the latest toast already holds the same success
        // text from the first add. Only a new toast proves that the second add went through.
        int shown = ShadowToast.shownToastCount();
        click(again.findViewById(R.id.btn_submit));
        waitFor(() -> ShadowToast.shownToastCount() > shown && "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));

        // the cart: more of the first, up to its stock, the second deleted, checked out
        click(store.findViewById(R.id.iv_cart));
        ShopCartActivity cart = opened(ShopCartActivity.class);
        ExpandableListView list = cart.findViewById(R.id.expandableListView);
        // Both entries sit in one shop group with two children: child 0 is the first add and child
        // 1 the second.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 2);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // Each later check fetches the child view from the adapter again, so the number it reads
        // reflects the adapter's current data.
        View blue = rows.getChildView(0, 0, false, null, list);
        assertEquals("蓝色,M", field(blue, R.id.tv_attr));
        click(blue.findViewById(R.id.tv_jia));
        waitFor(() -> "3".equals(field(rows.getChildView(0, 0, false, null, list), R.id.tv_num)));
        // no more than the stock (5)
        for (String num : new String[]{"4", "5"}) {
            click(rows.getChildView(0, 0, false, null, list).findViewById(R.id.tv_jia));
            waitFor(() -> num.equals(field(rows.getChildView(0, 0, false, null, list), R.id.tv_num)));
        }
        // A sixth unit would exceed the stock of 5, so the toast appears and the number stays at
        // 5.
        click(rows.getChildView(0, 0, false, null, list).findViewById(R.id.tv_jia));
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", field(rows.getChildView(0, 0, false, null, list), R.id.tv_num));
        click(rows.getChildView(0, 1, false, null, list).findViewById(R.id.tv_delete));
        waitFor(() -> rows.getChildrenCount(0) == 1);
        // Settling with nothing checked only shows a toast, so the row is checked first.
        click(cart.findViewById(R.id.tv_settle));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        click(rows.getChildView(0, 0, false, null, list).findViewById(R.id.cb_check));
        // Five units total 212.50, which is 42.50 each. The balance after paying, 287.50, is
        // 212.50 below 500.00.
        assertEquals("合计: ¥212.50", text(cart, R.id.tv_total));
        click(cart.findViewById(R.id.tv_settle));
        CartConfirmOrderActivity confirm = opened(CartConfirmOrderActivity.class);
        waitFor(() -> text(confirm, R.id.tv_address).contains("科技园1栋"));
        // iv_yue selects payment from the balance, which asks for the password in a dialog. Typing
        // the password is enough to submit it.
        click(confirm.findViewById(R.id.iv_yue));
        click(confirm.findViewById(R.id.tv_buy));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitStarted(ZhifuSuccessActivity.class);
        assertEquals(1, ordersOf(buyer).size());
        // Status "1" marks the paid order; the refused payments in the next test leave "0".
        assertEquals("1", ordersOf(buyer).get(0).status);
        assertEquals(new BigDecimal("287.50"), buyer.money.setScale(2));

        // the paid order waits for shipping in its tab
        OrderActivity orders = start(OrderActivity.class, new Intent(app, OrderActivity.class));
        // OrderActivity holds several tab fragments. The wait scans them for an
        // OrderNosendFragment that has a view, and passes once its list shows the one paid order.
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
                if (f instanceof OrderNosendFragment && f.getView() != null) return count(f.getView().findViewById(R.id.rv)) == 1;
            }
            return false;
        });
    }

    @Test
    public void buyingNowPaysFromTheBalanceAndARefusedPaymentLeavesTheOrderUnpaid() {
        User buyer = buyer();
        logIn(buyer);
        GoodsDetailActivity detail = goods(store(), "陶瓷马克杯");
        View picker = picker(detail, R.id.tv_buy);
        pick(picker, "灰色", "500ml");
        click(picker.findViewById(R.id.btn_submit));
        StoreConfirmOrderActivity confirm = opened(StoreConfirmOrderActivity.class);
        waitFor(() -> text(confirm, R.id.tv_address).contains("科技园1栋"));
        // One unit in the chosen spec totals 28.50.
        assertEquals("28.50", text(confirm, R.id.tv_allprice));

        // Alipay never confirms here: the order is made and stays unpaid
        click(confirm.findViewById(R.id.tv_buy));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order exists before payment, so even the failed payment leaves one order, with
        // status "0".
        assertEquals("0", ordersOf(buyer).get(0).status);

        // a wrong password is refused: the unpaid tab opens
        click(confirm.findViewById(R.id.iv_yue));
        click(confirm.findViewById(R.id.tv_buy));
        // A wrong password sends the buyer to OrderActivity, and no second order appears.
        type(ShadowDialog.getLatestDialog(), R.id.password, "111111");
        waitStarted(OrderActivity.class);
        closeFinished();
        assertEquals(1, ordersOf(buyer).size());
        assertEquals("0", ordersOf(buyer).get(0).status);

        // buying again with the right password: the success screen
        View again = picker(detail, R.id.tv_buy);
        pick(again, "灰色", "500ml");
        // This time two units are bought: 2 × 28.50 = 57.00, and 500.00 − 57.00 gives the asserted
        // 443.00, so the earlier unpaid order took nothing from the balance.
        click(quantity(again).findViewById(R.id.tv_jia));
        click(again.findViewById(R.id.btn_submit));
        StoreConfirmOrderActivity second = opened(StoreConfirmOrderActivity.class);
        waitFor(() -> text(second, R.id.tv_address).contains("科技园1栋"));
        click(second.findViewById(R.id.iv_yue));
        click(second.findViewById(R.id.tv_buy));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitStarted(ZhifuSuccessActivity.class);
        assertEquals(2, ordersOf(buyer).size());
        assertEquals("1", ordersOf(buyer).get(1).status);
        assertEquals(new BigDecimal("443.00"), buyer.money.setScale(2));
    }

    @Test
    public void aBuyerWithNoDefaultAddressPicksOneAndTotalsWithCentsAreExact() {
        User buyer = buyer();
        // The address edit runs while holding the server's monitor, so it cannot interleave with
        // other code synchronized on the same server object.
        synchronized (server) {
            buyer.addresses.get(0).addProperty("is_default", "0");
        }
        logIn(buyer);
        View store = store();
        GoodsDetailActivity detail = goods(store, "每日坚果礼盒");
        // The same choice is made twice, first buying now and then adding to the cart. Each time
        // it is 1000g plus two tv_jia clicks, which makes three units.
        for (int button : new int[]{R.id.tv_buy, R.id.tv_add_cart}) {
            View picker = picker(detail, button);
            pick(picker, "1000g");
            click(quantity(picker).findViewById(R.id.tv_jia));
            click(quantity(picker).findViewById(R.id.tv_jia));
            click(picker.findViewById(R.id.btn_submit));
        }
        StoreConfirmOrderActivity now = opened(StoreConfirmOrderActivity.class);
        // Three units total 299.70, which is 99.90 each, and the total keeps exact cents.
        assertEquals("299.70", text(now, R.id.tv_allprice));
        // Without a default address, one is picked through the address screen before buying.
        pickAddress(now);
        click(now.findViewById(R.id.tv_buy));
        // Alipay never confirms here: the order is made, and the screen gives way to the unpaid tab
        waitStarted(OrderActivity.class);
        closeFinished();
        assertEquals(1, ordersOf(buyer).size());

        click(store.findViewById(R.id.iv_cart));
        ShopCartActivity cart = opened(ShopCartActivity.class);
        ExpandableListView list = cart.findViewById(R.id.expandableListView);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The single cart row has to be checked before settling, as the first cart test showed.
        click(list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.cb_check));
        click(cart.findViewById(R.id.tv_settle));
        CartConfirmOrderActivity confirm = opened(CartConfirmOrderActivity.class);
        assertEquals("299.70", text(confirm, R.id.tv_allprice));
        pickAddress(confirm);
        click(confirm.findViewById(R.id.tv_buy));
        // The cart checkout shows up as a second order for this buyer on the server.
        waitFor(() -> ordersOf(buyer).size() == 2);
    }

    @Test
    public void theCartAsksToLogInFirst() {
        // With the stored token blanked, tapping the cart shows the login toast and starts
        // LoginActivity.
        setPref("user_token", "");
        click(store().findViewById(R.id.iv_cart));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
