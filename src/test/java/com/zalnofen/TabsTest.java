/*
 * Drives MainActivity's tabs: switching between them, the conversation list fed by socket frames,
 * the mine tab's rows and prompts, and the LaunchApp start command. main() posts a sticky location
 * and returns an activity controller, so a test can pause and resume the screen. tab() uses
 * shown() to wait until the visible fragment in fl_content is of the wanted class. frame() sends
 * messages as JSON frames from another user's phone, and the list is checked by row order, name,
 * content and unread count.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnofen.activity.AddFriendActivity;
import com.zalnofen.activity.AddressActivity;
import com.zalnofen.activity.BaozhengActivity;
import com.zalnofen.activity.ChatDanActivity;
import com.zalnofen.activity.IncomeDetailActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.activity.MessageActivity;
import com.zalnofen.activity.MyBankcardActivity;
import com.zalnofen.activity.MyCodeActivity;
import com.zalnofen.activity.MyDevelopmentActivity;
import com.zalnofen.activity.MyFabuActivity;
import com.zalnofen.activity.MyInfoActivity;
import com.zalnofen.activity.MyProfitActivity;
import com.zalnofen.activity.MyWorkActivity;
import com.zalnofen.activity.MyWupinActivity;
import com.zalnofen.activity.OrderActivity;
import com.zalnofen.activity.PermissionsActivity;
import com.zalnofen.activity.RealNameActivity;
import com.zalnofen.activity.SelectFriendActivity;
import com.zalnofen.activity.SettingActivity;
import com.zalnofen.activity.UserDetailActivity;
import com.zalnofen.activity.ZxingActivity;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.fragment.MineFragment;
import com.zalnofen.fragment.ShortFragment;
import com.zalnofen.fragment.StoreFragment;
import com.zalnofen.fragment.TongXunFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import replacement.User;

/** The main screen's tabs: the lists, the store, the conversations and the mine tab; the start command. */
public class TabsTest extends ScreensTestBase {

    private ActivityController<MainActivity> main() {
        // As in the store tests, the location is posted sticky before the screen starts. The
        // controller is returned so a test can drive the lifecycle itself.
        double[] here = place();
        EventBus.getDefault().postSticky(new LocationMessage(100, String.valueOf(here[0]), String.valueOf(here[1])));
        return controller(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The view of the main screen's shown tab, once it is of that class. */
    private static View tab(MainActivity main, Class<? extends Fragment> page) {
        // Waits until the visible fragment exists, is an instance of page and has its view; only
        // then is that view returned.
        waitFor(() -> shown(main) != null && page.isInstance(shown(main)) && shown(main).getView() != null);
        return shown(main).getView();
    }

    private static Fragment shown(MainActivity main) {
        // The first fragment in fl_content that is not hidden counts as the shown tab; null is
        // returned while there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.fl_content && !f.isHidden()) return f;
        return null;
    }

    private static void frame(User from, User to, String content) throws Exception {
        // Builds a send9d frame of type "1" from one user to the other, with the content placed
        // into the JSON unchanged.
        fromOtherPhone(from, "{\"user_id\":\"" + from.id + "\",\"cmd\":\"send9d\",\"auser_id\":\"" + to.id
                + "\",\"type\":\"1\",\"content\":\"" + content + "\"}");
    }

    @Test
    public void theTabBarSwitchesBetweenTheListsTheStoreTheContactsAndMine() {
        User me = logIn("1");
        MainActivity main = main().get();
        tab(main, ShortFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_top).getVisibility());
        click(main.findViewById(R.id.rb_tab_store));
        View store = tab(main, StoreFragment.class);
        waitFor(() -> count(store.findViewById(R.id.recyclerView)) == 5);
        assertEquals(View.GONE, main.findViewById(R.id.ll_top).getVisibility());
        click(main.findViewById(R.id.rb_tab_contacts));
        assertTrue(tab(main, TongXunFragment.class).findViewById(R.id.ll_newfriend).isShown());
        click(main.findViewById(R.id.rb_tab_mine));
        View mine = tab(main, MineFragment.class);
        assertEquals(me.username, field(mine, R.id.tv_name));
        click(main.findViewById(R.id.rb_tab_items));
        tab(main, ShortFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_top).getVisibility());
    }

    @Test
    public void theContactsListTheConversationsAndALiveMessageMovesItsRowUp() throws Exception {
        User me = logIn("1");
        User early = server.addUser(newPhone(), "secret1", "早到", "1");
        User late = server.addUser(newPhone(), "secret1", "晚到", "1");
        server.makeFriends(me, early);
        server.makeFriends(me, late);
        frame(early, me, "先说");
        // The later frame puts its sender's row first, and each sender has one unread message.
        frame(late, me, "后说");
        ActivityController<MainActivity> screen = main();
        MainActivity main = screen.get();
        click(main.findViewById(R.id.rb_tab_contacts));
        View contacts = tab(main, TongXunFragment.class);
        View list = contacts.findViewById(R.id.rv);
        waitFor(() -> count(list) == 2);
        assertEquals("晚到", field(row(list, 0), R.id.tv_name));
        assertEquals("先说", field(row(list, 1), R.id.tv_content));
        assertEquals("1", field(row(list, 1), R.id.tv_num));

        // a message while the list shows: its row moves up with one more unread
        frame(early, me, "又来了");
        // The wait ends once the earlier sender's row reaches position 0, where its unread count
        // has gone from 1 to 2.
        waitFor(() -> field(row(list, 0), R.id.tv_name).equals("早到"));
        assertEquals("又来了", field(row(list, 0), R.id.tv_content));
        assertEquals("2", field(row(list, 0), R.id.tv_num));
        click(row(list, 0));
        Intent chat = nextStarted();
        assertEquals(ChatDanActivity.class.getName(), chat.getComponent().getClassName());
        // The row opens ChatDanActivity with the other user's id in the aid extra.
        assertEquals(early.id, chat.getStringExtra("aid"));
        // the chat screen takes the socket's messages while it shows; back on the list, they reach the list again
        screen.pause().stop();
        Robolectric.buildActivity(ChatDanActivity.class, chat).setup().pause().stop().destroy();
        // The main screen is stopped while the chat screen runs its whole lifecycle, then
        // restarted. The list is then checked to receive frames again after another screen has had
        // them.
        screen.restart().start().resume();
        frame(late, me, "再说");
        waitFor(() -> field(row(list, 0), R.id.tv_content).equals("再说"));

        // the add menu: a friend, a group, the scanner once the camera is allowed
        String[][] menu = {{"tv_add_friend", AddFriendActivity.class.getName()}, {"tv_add_qun", SelectFriendActivity.class.getName()}};
        for (String[] item : menu) {
            click(contacts.findViewById(R.id.title_add));
            PopupWindow pop = shadowOf(app).getLatestPopupWindow();
            // Menu entries are looked up by resource name through getIdentifier. Each click must
            // start the paired activity and close the popup.
            click(pop.getContentView().findViewById(main.getResources().getIdentifier(item[0], "id", main.getPackageName())));
            assertEquals(item[1], nextStarted().getComponent().getClassName());
            assertTrue(!pop.isShowing());
        }
        click(contacts.findViewById(R.id.title_add));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sao));
        Intent ask = nextStarted();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // The scanner is started only after PermissionsActivity reports PERMISSIONS_GRANTED back
        // to the main screen.
        shadowOf(main).receiveResult(ask, PermissionsActivity.PERMISSIONS_GRANTED, null);
        Intent scan = nextStarted();
        assertEquals(ZxingActivity.class.getName(), scan.getComponent().getClassName());
        // the scanned code of a stranger with no pictures opens their profile
        User stranger = server.addUser(newPhone(), "secret1", "路人", "1");
        // The scan result carries the stranger's phone number, and the profile opened for it must
        // carry that user's id.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", stranger.mobile));
        Intent profile = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(stranger.id, profile.getStringExtra("id"));
    }

    @Test
    public void mineShowsTheUserTheirBalanceTheirPromptAndOpensEachRow() {
        User person = logIn("1");
        server.moveMoney(person, new BigDecimal("12.5"), "充值", "recharge");
        MainActivity main = main().get();
        click(main.findViewById(R.id.rb_tab_mine));
        View mine = tab(main, MineFragment.class);
        // Moving 12.5 into the account shows on the tab as 12.50, with two decimals.
        waitFor(() -> field(mine, R.id.tv_money).equals("余额: ¥12.50"));
        assertEquals("去实名认证", field(mine, R.id.tv_shiming));
        // Each pair is a view id and the activity its click must start. The clicks run in table
        // order, and each one reads the next started intent.
        Object[][] rows = {{R.id.tv_shiming, RealNameActivity.class}, {R.id.title_setup, SettingActivity.class},
                {R.id.title_news, MessageActivity.class}, {R.id.rl_mine, MyInfoActivity.class}, {R.id.ll_work, MyWorkActivity.class},
                {R.id.ll_fabu, MyFabuActivity.class}, {R.id.ll_wupin, MyWupinActivity.class}, {R.id.ll_order, OrderActivity.class},
                {R.id.tv_money, IncomeDetailActivity.class}, {R.id.ll_bankcard, MyBankcardActivity.class},
                {R.id.ll_address, AddressActivity.class}, {R.id.ll_profit, MyProfitActivity.class},
                {R.id.ll_development, MyDevelopmentActivity.class}, {R.id.ll_tuijian, MyCodeActivity.class}};
        for (Object[] row : rows) {
            click(mine.findViewById((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // A local "realname" broadcast hides the real-name prompt on the tab that is already
        // shown.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("realname"));
        waitFor(() -> true);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_shiming).getVisibility());

        // a company is asked for its deposit
        switchTo(server.addUser(newPhone(), "secret1", "公司", "2"));
        MainActivity company = main().get();
        click(company.findViewById(R.id.rb_tab_mine));
        View itsMine = tab(company, MineFragment.class);
        // For this new user the prompt asks for the deposit instead, and clicking it opens
        // BaozhengActivity.
        assertEquals("缴纳保证金", field(itsMine, R.id.tv_shiming));
        click(itsMine.findViewById(R.id.tv_shiming));
        assertEquals(BaozhengActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theStartCommandShowsALoggedInUserTheMainScreenWithItsTabs() throws Exception {
        // LaunchApp reads these system properties: logging in, the run time, the views to tap by
        // id name and a screenshot path.
        System.setProperty("launch.login", "1");
        System.setProperty("launch.seconds", "3");
        System.setProperty("launch.taps", "btn_enter,rb_tab_mine");
        System.setProperty("launch.screenshot", "target/tabs-launch.png");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer so the printed view trees can be searched. The
        // finally block restores it and clears the properties so later tests are unaffected.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new LaunchApp().launch();
        } finally {
            System.setOut(out);
            for (String p : new String[]{"launch.login", "launch.seconds", "launch.taps", "launch.screenshot"}) System.clearProperty(p);
        }
        String shown = printed.toString("UTF-8");
        // Only the output from MainActivity's view tree onward is searched, so ids printed for
        // earlier screens cannot satisfy the checks. If that heading is missing, indexOf returns
        // -1 and substring throws.
        String mainScreen = shown.substring(shown.indexOf("View tree of " + MainActivity.class.getName()));
        for (String tab : new String[]{"#rb_tab_short", "#rb_tab_long", "#rb_tab_items", "#rb_tab_store", "#rb_tab_contacts", "#rb_tab_mine"}) {
            assertTrue(tab, mainScreen.contains(tab));
        }
        // The mine tab must be showing the logged-in user's name and the real-name prompt, each
        // printed after its view id.
        assertTrue(mainScreen.contains("#tv_name \"用户1\""));
        assertTrue(mainScreen.contains("#tv_shiming \"去实名认证\""));
    }
}
