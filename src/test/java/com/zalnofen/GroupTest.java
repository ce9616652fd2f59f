/*
 * Tests group chat against the test server: making a group from picked friends, sending text,
 * pictures, voice and places, loading older history, red packets, and the group's detail screens.
 * A @Before step points the static database session of `ChatQunDaoOpe` at the current
 * application's session before any screen opens. Groups are built with `group`, which also makes
 * the owner friends with each member. Chats are opened with `chatIn`, using the extras the chat
 * screen reads. Messages are checked on the server with `said`, or inserted with raw JSON built by
 * `message`. Screens are tracked in `open` and torn down after each test or on `switchTo`.
 * `checkedWhenReused` rebinds a row's view holder to another position, as a scroll that recycles
 * views would, to test whether a checkmark sticks to the view instead of the item.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalnofen.activity.ChatQunActivity;
import com.zalnofen.activity.FahongbaoActivity;
import com.zalnofen.activity.GonggaoActivity;
import com.zalnofen.activity.QunDelActivity;
import com.zalnofen.activity.QunHongbaoDetailActivity;
import com.zalnofen.activity.QunNameActivity;
import com.zalnofen.activity.QunliaoDetailActivity;
import com.zalnofen.activity.SelectFriendActivity;
import com.zalnofen.activity.SelectFriendjiaActivity;
import com.zalnofen.adapter.QunliaoUserAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.manage.ChatQunDaoOpe;
import com.zalnofen.entity.GroupInfoBean;
import com.zalnofen.entity.SocketMessage;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import replacement.Group;
import replacement.User;

/** Group chats: create one, chat in it, red packets, the group's details. */
public class GroupTest extends AppTestBase {

    /**
     * The controller of every screen started through `start`, in start order. A test can reach its
     * first screen's controller as `open.get(0)`.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /** ChatQunDaoOpe keeps the database session of the first application it met; each test here has a new one. */
    @Before
    public void useThisApplicationsCache() throws Exception {
        // The field is static, so `set(null, ...)` writes the class-level value. This runs before
        // any screen opens, so every database read and write in the test goes to this
        // application's session.
        Field session = ChatQunDaoOpe.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, BaseApplication.getApp().getDaoSession());
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
        open.clear();
    }

    /** Another user takes the phone: the screens of the one before are closed, as logging out does. */
    private void switchTo(User user) {
        closeScreens();
        logIn(user);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // `setup()` brings the screen up to resumed and visible before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c.get();
    }

    private Group group(User owner, User... members) {
        // Each member is made a friend of the owner and then added to the group's member list on
        // the server, after whatever `newGroup` placed there. For example, `group(a, b, c)` later
        // shows as a group of three.
        Group g = server.newGroup(owner);
        for (User m : members) {
            server.makeFriends(owner, m);
            g.members.add(m.id);
        }
        return g;
    }

    private ChatQunActivity chatIn(Group g) {
        // `num` is the member count written as a string, for example "2" for `group(a, b)`. The
        // title extra is left empty.
        return start(ChatQunActivity.class, new Intent(app, ChatQunActivity.class).putExtra("aid", g.id)
                .putExtra("num", g.members.size() + "").putExtra("is_edit", "0").putExtra("title", ""));
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        return rv;
    }

    private static int count(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Taps the picker row of that name. */
    private static void pick(Activity activity, String name) {
        // The list is laid out first so every row exists as a child. Every row whose name matches
        // is tapped.
        RecyclerView rv = rows(activity, R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvCity)).getText().toString())) click(row);
        }
    }

    private static void attach(Activity activity, String name) {
        // The more panel is opened first, then the attachment item whose label equals `name` is
        // tapped.
        click(activity.findViewById(R.id.btn_more));
        ViewGroup items = activity.findViewById(R.id.ll_attach);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) click(item);
        }
    }

    /** Whether the view of the picker's row `from`, bound again to row `to` as a scroll that reuses it does, shows a check. */
    @SuppressWarnings("unchecked")
    private static boolean checkedWhenReused(Activity picker, String from, String to) {
        // Finds the holder that shows `from` and the adapter position of the row that shows `to`.
        // Both names must be on screen, or the holder stays null or the position stays -1.
        RecyclerView rv = rows(picker, R.id.rv);
        RecyclerView.ViewHolder source = null;
        int target = -1;
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            String name = ((TextView) holder.itemView.findViewById(R.id.tvCity)).getText().toString();
            if (name.equals(from)) source = holder;
            if (name.equals(to)) target = holder.getAdapterPosition();
        }
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(source, target);
        boolean checked = source.itemView.findViewById(R.id.iv_icon).isSelected();
        // Rebinding every row afterwards puts each view back on its own item, so later taps and
        // reads see the real state.
        rv.getAdapter().notifyDataSetChanged();
        return checked;
    }

    private static String message(User from, Group g, String type, String content) {
        // The JSON is built by joining strings, so `content` must hold no quote or backslash, or
        // the frame would not parse.
        return "{\"user_id\":\"" + from.id + "\",\"cmd\":\"send9g\",\"group_id\":\"" + g.id + "\",\"type\":\"" + type + "\",\"content\":\"" + content + "\"}";
    }

    private static List<JsonObject> said(Group g, int count) {
        // Waits until the group holds at least `count` messages, then returns all of them.
        waitFor(() -> g.messages().size() >= count);
        return g.messages();
    }

    @Test
    public void aGroupIsCreatedFromPickedFriendsAndItsChatOpens() {
        User a = server.addUser(newPhone(), "secret1", "王五", "1");
        User b = server.addUser(newPhone(), "secret1", "张三", "1");
        User c = server.addUser(newPhone(), "secret1", "李四", "1");
        server.makeFriends(a, b);
        server.makeFriends(a, c);
        logIn(a);
        SelectFriendActivity picker = start(SelectFriendActivity.class, new Intent(app, SelectFriendActivity.class));
        // Both friends of `a` are listed before anything is picked. Pressing done with nothing
        // picked gives the pick-members toast.
        waitFor(() -> count(picker, R.id.rv) == 2);
        click(picker.findViewById(R.id.title_more));
        waitFor(() -> "请选择群成员".equals(ShadowToast.getTextOfLatestToast()));
        pick(picker, "张三");
        // After 张三 is picked, its view rebound to 李四 must show no check, so the selection belongs
        // to the item and not to the reused view.
        assertFalse(checkedWhenReused(picker, "张三", "李四"));
        pick(picker, "李四");
        // The done button counts the picked friends: "完成(2)".
        assertEquals("完成(2)", text(picker, R.id.title_more));
        click(picker.findViewById(R.id.title_more));
        Intent chat = nextStarted();
        assertEquals(ChatQunActivity.class.getName(), chat.getComponent().getClassName());
        // The new chat's count is 3, which includes the creator as well as the two picked friends.
        // The group on the server holds all three ids.
        assertEquals("3", chat.getStringExtra("num"));
        Group g = server.group(chat.getStringExtra("aid"));
        assertEquals(3, g.members.size());
        assertTrue(g.members.containsAll(List.of(a.id, b.id, c.id)));
        assertEquals("群聊(3)", text(start(ChatQunActivity.class, chat), R.id.title_title));
    }

    @Test
    public void membersChatInTheGroupAndItsHistoryLoadsTenAtATime() throws Exception {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        Group g = group(a, b);
        logIn(a);
        // Recording and storage permissions are granted before the chat opens, for the voice and
        // picture messages below.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatQunActivity chat = chatIn(g);
        type(chat, R.id.et_input, "大家好");
        click(chat.findViewById(R.id.btn_send_msg));
        said(g, 1);
        attach(chat, "相册");
        Intent picker = nextStarted();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/replacement/seed/splash.png").getAbsoluteFile())));
        said(g, 2);
        click(chat.findViewById(R.id.btn_voice_mode));
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        long t = SystemClock.uptimeMillis();
        // The button is held for 2500 ms between down and up. The voice message that results
        // records `amount` "2".
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 10, 10, 0));
        said(g, 3);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        // The network provider's last known place is set before the place screen opens, so the
        // screen starts with these coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        attach(chat, "位置");
        Intent where = nextStarted();
        Activity location = start(com.zalnofen.activity.SendLocationActivity.class, where);
        type(location, R.id.et_address, "天安门");
        click(location.findViewById(R.id.btn_send));
        // The place screen's result is passed back to the chat by hand, because the two are not
        // linked as a real task stack would link them.
        shadowOf(chat).receiveResult(where, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        List<JsonObject> messages = said(g, 4);
        assertEquals("2", messages.get(2).get("amount").getAsString());
        // Place content starts with the longitude, then the latitude, then the typed address, then
        // an upload path.
        assertTrue(messages.get(3).get("content").getAsString().startsWith("116.4074,39.9042,天安门,uploads/"));

        switchTo(b);
        ChatQunActivity other = chatIn(g);
        waitFor(() -> count(other, R.id.rv) == 4);
        // The other member's newly opened chat loads all four messages, with the text message at
        // row 0.
        assertEquals("大家好", ((TextView) rows(other, R.id.rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chatcontent)).getText().toString());

        // 25 more come in while the chat is open, then it is opened again
        try (Socket socket = new Socket("127.0.0.1", server.chatPort())) {
            // Each frame is a 4-byte big-endian length from `writeInt`, followed by that many
            // UTF-8 bytes. The length counts bytes, not characters, and each Chinese character
            // takes 3 bytes.
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            List<String> frames = new ArrayList<>();
            // The first frame carries `a`'s id with an empty `cmd`. The 25 group messages follow
            // it on the same connection.
            frames.add("{\"user_id\":\"" + a.id + "\",\"cmd\":\"\"}");
            for (int i = 0; i < 25; i++) {
                frames.add("{\"user_id\":\"" + a.id + "\",\"cmd\":\"send9g\",\"group_id\":\"" + g.id + "\",\"type\":\"1\",\"content\":\"第" + i + "条\"}");
            }
            for (String frame : frames) {
                byte[] body = frame.getBytes(StandardCharsets.UTF_8);
                out.writeInt(body.length);
                out.write(body);
            }
            out.flush();
            // `b`'s open chat receives them live: 4 earlier messages plus 25 makes 29 rows.
            waitFor(() -> count(other, R.id.rv) == 29);
        }
        ChatQunActivity again = chatIn(g);
        // A newly opened chat shows only the latest ten. The clock then advances by 500 ms, and
        // the count is checked again to prove no further page loads by itself.
        waitFor(() -> count(again, R.id.rv) == 10);
        advance(500);
        assertEquals(10, count(again, R.id.rv));
        ViewGroup refresh = again.findViewById(R.id.refreshLayout);
        // Each downward pull at the top adds an older page: 10 becomes 20 and then 29, because the
        // last page holds only the 9 that are left.
        for (int expected : new int[]{20, 29}) {
            ((RecyclerView) again.findViewById(R.id.rv)).scrollToPosition(0);
            advance(100);
            t = SystemClock.uptimeMillis();
            // The finger goes down at y 100 and is dragged to y 500, a 400 pixel downward pull,
            // with the list already scrolled to its first row.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 500, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 500, 0));
            waitFor(() -> count(again, R.id.rv) == expected);
        }
    }

    @Test
    public void twoMessagesQueuedBeforeTheSocketWritesEachGoOutOnce() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        Group g = group(a, server.addUser(newPhone(), "secret1", "小B", "1"));
        logIn(a);
        ChatQunActivity chat = chatIn(g);
        // The returned latch is held while both sends are queued. `countDown` lets them through
        // together.
        CountDownLatch gate = holdExecutor();
        type(chat, R.id.et_input, "第一条");
        click(chat.findViewById(R.id.btn_send_msg));
        type(chat, R.id.et_input, "第二条");
        click(chat.findViewById(R.id.btn_send_msg));
        gate.countDown();
        Set<String> contents = new HashSet<>();
        // The contents are gathered into a set, and both texts must be among the group's messages.
        for (JsonObject m : said(g, 2)) contents.add(m.get("content").getAsString());
        assertEquals(Set.of("第一条", "第二条"), contents);
    }

    @Test
    public void picturesPickedAgainAfterAFailedUploadAreSent() throws Exception {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        Group g = group(a, server.addUser(newPhone(), "secret1", "小B", "1"));
        logIn(a);
        ChatQunActivity chat = chatIn(g);
        attach(chat, "相册");
        // The same file is picked twice, so the upload queue holds two pictures.
        pickImages(chat, nextStarted(), "splash.png", "splash.png");
        // the second picture's copy is gone before its turn, so its upload fails
        loseSecondPickedCopy();
        said(g, 1);
        // The progress dialog must close before the second pick, or the new pick would start while
        // the first batch is still shown as running.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        attach(chat, "相册");
        pickImages(chat, nextStarted(), "splash.png");
        said(g, 2);
    }

    @Test
    public void aTransferAndANoticeShowAndANewIntentOpensItsOwnGroup() throws Exception {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        Group g = group(a, b);
        Group h = group(a, b);
        // As `b` from another device: one type-7 message with empty content, two type-4 messages
        // whose content is "video,thumbnail", and one text to the second group `h`. Only the first
        // three belong to `g`.
        fromOtherPhone(b, message(b, g, "7", ""), message(b, g, "4", "uploads/a.mp4,uploads/a.png"),
                message(b, g, "4", "uploads/b.mp4,uploads/b.png"), message(b, h, "1", "二群"));
        logIn(a);
        ChatQunActivity chat = chatIn(g);
        waitFor(() -> count(chat, R.id.rv) == 3);
        // All three rows are laid out as children, not only counted by the adapter.
        assertEquals(3, rows(chat, R.id.rv).getChildCount());
        for (String video : new String[]{"a", "b"}) {
            // The video rows are positions 1 and 2. Tapping one starts a player whose `thumbpath`
            // is the picture address plus the part after the comma, for example `uploads/a.png`.
            click(rows(chat, R.id.rv).findViewHolderForAdapterPosition(video.equals("a") ? 1 : 2).itemView.findViewById(R.id.video_iv));
            assertEquals(UrlConst.PICTURE_ADDRESS + "uploads/" + video + ".png", nextStarted().getStringExtra("thumbpath"));
        }
        // A system notice is fed in through EventBus, the same way a socket message arrives, with
        // code 2, the `from9g` command and user id "0". It shows as row 3 in the `tv_sys` text.
        SocketMessage notice = new SocketMessage();
        notice.setCode(2);
        notice.setContent("{\"cmd\":\"from9g\",\"user_id\":\"0\",\"type\":\"0\",\"group_id\":\"" + g.id + "\",\"content\":\"小C加入了群聊\"}");
        EventBus.getDefault().post(notice);
        advance(100);
        assertEquals("小C加入了群聊", ((TextView) rows(chat, R.id.rv).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_sys)).getText().toString());

        @SuppressWarnings("unchecked")
        ActivityController<ChatQunActivity> controller = (ActivityController<ChatQunActivity>) open.get(0);
        // A new intent for `h` reaches the same chat screen. It must reload to `h`'s single
        // message and build its title from the `title` and `num` extras, giving "周末群(2)".
        controller.newIntent(new Intent(app, ChatQunActivity.class).putExtra("aid", h.id).putExtra("num", "2").putExtra("is_edit", "1").putExtra("title", "周末群"));
        waitFor(() -> count(chat, R.id.rv) == 1 && rows(chat, R.id.rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chatcontent) != null);
        assertEquals("二群", ((TextView) rows(chat, R.id.rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("周末群(2)", text(chat, R.id.title_title));
    }

    @Test
    public void theMemberGridFilledAgainHandsTheAddScreenTheMembersItShows() {
        // A bare activity hosts the adapter, so the grid is tested without the detail screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QunliaoUserAdapter grid = new QunliaoUserAdapter(host, "1", "0");
        grid.setList(new Gson().fromJson("{\"data\":[{\"user_id\":\"1\"},{\"user_id\":\"2\"},{\"user_id\":\"3\"}]}", GroupInfoBean.class).getData());
        // The list is filled a second time, shrinking it from three members to two, before the add
        // tile is bound at position 2, the spot just after the members.
        grid.setList(new Gson().fromJson("{\"data\":[{\"user_id\":\"1\"},{\"user_id\":\"2\"}]}", GroupInfoBean.class).getData());
        QunliaoUserAdapter.ViewHolder add = grid.onCreateViewHolder(new FrameLayout(host), grid.ADD);
        grid.onBindViewHolder(add, 2);
        click(add.iv_add);
        // Tapping add hands the add screen the ids of the two members shown now, not of the three
        // from the first fill.
        assertEquals(List.of("1", "2"), nextStarted().getStringArrayListExtra("ids"));
    }

    /** The member opens the group's red packet in the chat. */
    private Intent grab(User member, Group g) {
        // Each grab switches users, so the chat screens of every earlier user are closed first.
        switchTo(member);
        ChatQunActivity chat = chatIn(g);
        waitFor(() -> count(chat, R.id.rv) == 1);
        // The group's only message is the red packet at row 0.
        click(rows(chat, R.id.rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_hongbao));
        return nextStarted();
    }

    @Test
    public void aRedPacketIsSharedByTheFirstMembersAndTheLastGrabIsRefused() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User c = server.addUser(newPhone(), "secret1", "小C", "1");
        User d = server.addUser(newPhone(), "secret1", "小D", "1");
        // The pay password is set as enabled with its value directly on the server. A recharge of
        // 100 then gives `a` money to send.
        a.payPassword = "1";
        a.payPasswordValue = "123456";
        server.moveMoney(a, new BigDecimal("100"), "充值", "recharge");
        Group g = group(a, b, c, d);
        logIn(a);
        ChatQunActivity chat = chatIn(g);
        attach(chat, "红包");
        Intent send = nextStarted();
        FahongbaoActivity packet = start(FahongbaoActivity.class, send);
        // A total of 9 is split into 2 packets, so three grabbing members are one too many.
        type(packet, R.id.et_money, "9");
        type(packet, R.id.et_num, "2");
        click(packet.findViewById(R.id.btn_send));
        // The password is typed into the dialog, and no button is pressed after the six digits.
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitFor(packet::isFinishing);
        // The packet screen's result is handed back to the chat by hand, after which the packet
        // message appears.
        shadowOf(chat).receiveResult(send, shadowOf(packet).getResultCode(), shadowOf(packet).getResultIntent());
        waitFor(() -> count(chat, R.id.rv) == 1);
        // 100 - 9 leaves 91 on `a`'s account.
        assertEquals(new BigDecimal("91"), a.money);

        assertEquals(QunHongbaoDetailActivity.class.getName(), grab(b, g).getComponent().getClassName());
        assertTrue(b.money.signum() > 0);
        grab(c, g);
        // The two shares add up to exactly 9.00. `BigDecimal.equals` compares scale, so the
        // expected value is written with two decimal places.
        assertEquals(new BigDecimal("9.00"), b.money.add(c.money));
        assertTrue(b.money + " " + c.money, b.money.signum() > 0 && c.money.signum() > 0);

        Intent detail = grab(d, g);
        // The third grab credits nothing, and `d`'s balance stays at zero.
        assertEquals(BigDecimal.ZERO, d.money);
        QunHongbaoDetailActivity shown = start(QunHongbaoDetailActivity.class, detail);
        // The detail reads "2/2": both packets taken, 2 rows of grabbers, and the total shown as
        // 9.00.
        waitFor(() -> text(shown, R.id.tv_qiangwan).equals("2/2个红包被抢"));
        assertEquals("小A的红包", text(shown, R.id.tv_name));
        assertEquals("9.00", text(shown, R.id.tv_money));
        assertEquals(2, count(shown, R.id.rv));
    }

    @Test
    public void theGroupsDetailsAddAndRemoveMembersRenameItKeepANoticeAndLetAMemberLeave() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User c = server.addUser(newPhone(), "secret1", "小C", "1");
        User d = server.addUser(newPhone(), "secret1", "小D", "1");
        Group g = group(a, b, c);
        server.makeFriends(a, d);
        logIn(a);
        ChatQunActivity chat = chatIn(g);
        click(chat.findViewById(R.id.title_more));
        Intent intent = nextStarted();
        QunliaoDetailActivity detail = start(QunliaoDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.title_title).equals("群聊资讯(3)"));
        // The owner's grid shows each member plus an add tile and a remove tile. Three members
        // give 5 items, with add at position 3.
        assertEquals(5, count(detail, R.id.recyclerView));

        RecyclerView grid = rows(detail, R.id.recyclerView);
        click(grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivAdd));
        SelectFriendjiaActivity add = start(SelectFriendjiaActivity.class, nextStarted());
        // The add screen lists `a`'s three friends, `b`, `c` and `d`. A check must not follow a
        // reused view there either.
        waitFor(() -> count(add, R.id.rv) == 3);
        assertFalse(checkedWhenReused(add, "小B", "小D"));
        pick(add, "小D");
        click(add.findViewById(R.id.title_more));
        // Once `d` is added the group has four members, and the grid's remove tile moves to
        // position 5: four members, then add at 4, then remove.
        waitFor(() -> g.members.size() == 4);
        waitFor(() -> text(detail, R.id.title_title).equals("群聊资讯(4)"));

        grid = rows(detail, R.id.recyclerView);
        click(grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ivDel));
        QunDelActivity del = start(QunDelActivity.class, nextStarted());
        // The remove screen lists three members, and `d` is picked for removal.
        waitFor(() -> count(del, R.id.rv) == 3);
        pick(del, "小D");
        click(del.findViewById(R.id.title_more));
        waitFor(() -> g.members.size() == 3);
        assertFalse(g.members.contains(d.id));
        waitFor(() -> text(detail, R.id.title_title).equals("群聊资讯(3)"));

        click(detail.findViewById(R.id.title_write));
        QunNameActivity name = start(QunNameActivity.class, nextStarted());
        type(name, R.id.et_content, "周末群");
        click(name.findViewById(R.id.tv_save));
        // The rename reaches the server, and the open chat's title follows as "周末群(3)".
        waitFor(() -> "周末群".equals(g.title));
        waitFor(() -> text(chat, R.id.title_title).equals("周末群(3)"));

        click(detail.findViewById(R.id.rl_gg));
        Intent notice = nextStarted();
        // The owner opens the notice with tag "2", and its editor then saves the text to the
        // server.
        assertEquals("2", notice.getStringExtra("tag"));
        GonggaoActivity edit = start(GonggaoActivity.class, notice);
        type(edit, R.id.et_content, "周六上午十点集合");
        click(edit.findViewById(R.id.btn_save));
        waitFor(edit::isFinishing);
        assertEquals("周六上午十点集合", g.notice);

        switchTo(b);
        ChatQunActivity memberChat = chatIn(g);
        QunliaoDetailActivity memberDetail = start(QunliaoDetailActivity.class, new Intent(app, QunliaoDetailActivity.class).putExtra("id", g.id));
        // A member's grid holds 4 items, the three members plus a single tile, one fewer than the
        // owner's 5.
        waitFor(() -> count(memberDetail, R.id.recyclerView) == 4);
        click(memberDetail.findViewById(R.id.rl_gg));
        GonggaoActivity read = start(GonggaoActivity.class, nextStarted());
        waitFor(() -> text(read, R.id.et_content).equals("周六上午十点集合"));
        // For a member, the notice shows the saved text in a field that cannot be edited.
        assertFalse(read.findViewById(R.id.et_content).isEnabled());

        click(memberDetail.findViewById(R.id.btn_determine));
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the leave dialog finishes both the member's chat and the detail screen.
        click(sure.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(memberChat::isFinishing);
        assertTrue(memberDetail.isFinishing());
        // The server keeps the remaining members in their order, the owner first and then `c`.
        assertEquals(List.of(a.id, c.id), g.members);
    }
}
