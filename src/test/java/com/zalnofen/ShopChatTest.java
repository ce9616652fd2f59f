/*
 * Exercises chats about an item between two users, and the message centre that lists them,
 * checking screens against what the test server stores. Screens opened through start are recorded
 * in open and torn down after each test or when another user takes the phone. frame builds the raw
 * socket frame another phone would send, always about item 7, and fromOtherPhone delivers it;
 * stored waits until the server holds exactly the expected number of item messages for a user.
 * Counts and row texts are then read from each screen's list after a forced layout.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.activity.MessageActivity;
import com.zalnofen.activity.NoticeActivity;
import com.zalnofen.adapter.ChatMsgAdapter;
import com.zalnofen.adapter.ChatQunMsgAdapter;
import com.zalnofen.adapter.ChatShopMsgAdapter;
import com.zalnofen.entity.ChatMsgEntity;
import com.zalnofen.entity.ChatdanMsgEntity;
import com.zalnofen.entity.ChatshopMsgEntity;
import com.zalnofen.entity.GroupData;
import com.zalnofen.entity.SocketMessage;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import replacement.User;

/** Chats about an item (goods, work, shop orders) and the message centre that lists them. */
public class ShopChatTest extends AppTestBase {

    /**
     * Controllers of the screens opened through start or added by hand, in opening order; one test
     * takes its first entry as the chat it opened.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @After
    public void closeScreens() {
        // Each screen goes through pause, stop and destroy as on leaving it, and the list is
        // emptied so a later teardown does not repeat them.
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
        open.clear();
    }

    /** Another user takes the phone: the screens of the one before are closed, as logging out does. */
    private void switchTo(User user) {
        // Closing first means no screen of the previous user stays open once the next user logs
        // in.
        closeScreens();
        logIn(user);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c.get();
    }

    /** The chat about item 7 (a goods item: type_style 3) with that user, as its callers open it. */
    private ChatShopActivity chatWith(User other) {
        // aid is the partner's id, goods_id the item, aname the title the screen shows, and
        // type_style the kind of item.
        return start(ChatShopActivity.class, new Intent(app, ChatShopActivity.class).putExtra("aid", other.id)
                .putExtra("goods_id", "7").putExtra("aname", other.username).putExtra("aavatar", "").putExtra("type_style", "3"));
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // An exact 100000-pixel height lays out every row, since a RecyclerView gives view holders
        // only for rows it has laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        return rv;
    }

    private static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    private static String rowText(Activity activity, int position) {
        return ((TextView) rows(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    /**
     * The frame is addressed from one user to the other with cmd send9f and from_id fixed at "7",
     * the item chatWith opens; callers use type "1" for text and "2" for a picture path.
     */
    private static String frame(User from, User to, String type, String typeStyle, String content) {
        return "{\"user_id\":\"" + from.id + "\",\"cmd\":\"send9f\",\"auser_id\":\"" + to.id + "\",\"from_id\":\"7\",\"type\":\""
                + type + "\",\"type_style\":\"" + typeStyle + "\",\"content\":\"" + content + "\"}";
    }

    private static List<JsonObject> stored(User user, int count) {
        // Waits for exactly count messages, so a duplicate stored message keeps the count from
        // ever matching.
        waitFor(() -> server.chat().shopMessagesOf(user.id).size() == count);
        return server.chat().shopMessagesOf(user.id);
    }

    @Test
    public void aChatAboutAnItemCarriesTextAndPicturesBothWaysAndLoadsTenAtATime() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "卖家", "1");
        User a = logIn("1");
        ChatShopActivity screen = chatWith(b);
        assertEquals("卖家", text(screen, R.id.title_title));
        click(screen.findViewById(R.id.btn_send));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_sendmessage, "这个还在吗");
        click(screen.findViewById(R.id.btn_send));
        pickImage(screen, R.id.btn_pic);
        // The text and the picture are the two stored messages, in that order, and the picture is
        // stored with type "2".
        List<JsonObject> sent = stored(a, 2);
        assertEquals("这个还在吗", sent.get(0).get("content").getAsString());
        assertEquals("3", sent.get(0).get("type_style").getAsString());
        assertEquals("7", sent.get(0).get("from_id").getAsString());
        assertEquals("2", sent.get(1).get("type").getAsString());
        assertEquals(2, count(screen));
        String[] more = new String[10];
        // Ten more texts from the buyer, sent as if from the buyer's other phone, bring the stored
        // total to 12.
        for (int i = 0; i < 10; i++) more[i] = frame(a, b, "1", "3", "第" + i + "条");
        fromOtherPhone(a, more);
        stored(a, 12);

        // the seller opens the chat: the newest ten, then the ten before on a pull
        switchTo(b);
        ChatShopActivity other = chatWith(a);
        // The seller first sees only the newest ten, which are the injected texts, so row 0 is the
        // first of them.
        waitFor(() -> count(other) == 10);
        assertEquals("第0条", rowText(other, 0));
        RecyclerView shown = other.findViewById(R.id.rv);
        waitFor(() -> {
            // the screen follows the last row when its list shrinks; the user scrolls back to the top
            advance(200);
            shown.scrollToPosition(0);
            advance(200);
            return !shown.canScrollVertically(-1);
        });
        ViewGroup refresh = other.findViewById(R.id.refreshLayout);
        // A 400-pixel downward drag from near the top of the refresh frame starts the pull that
        // loads the older page.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 500, 0));
        // The older page adds the buyer's first two messages, 10 + 2 = 12 rows, and puts the first
        // text at the top.
        waitFor(() -> count(other) == 12);
        assertEquals("这个还在吗", rowText(other, 0));
        RecyclerView.Adapter<?> adapter = rows(other).getAdapter();
        // Seen by the seller, the buyer's text row has view type 1 and the buyer's picture row has
        // type 4.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(4, adapter.getItemViewType(1));

        // a reply goes to the buyer, and what the buyer sends now shows at once
        type(other, R.id.et_sendmessage, "在的");
        click(other.findViewById(R.id.btn_send));
        // The reply is the seller's 13th stored message, from seller to buyer, and its row at the
        // end has view type 0.
        JsonObject reply = stored(b, 13).get(12);
        assertEquals(b.id, reply.get("user_id").getAsString());
        assertEquals(a.id, reply.get("auser_id").getAsString());
        assertEquals(0, adapter.getItemViewType(12));
        // The buyer sends the stored picture path again from another phone; it shows at once as
        // row 13 with picture type 4.
        fromOtherPhone(a, frame(a, b, "2", "3", sent.get(1).get("content").getAsString()));
        waitFor(() -> count(other) == 14);
        assertEquals(4, adapter.getItemViewType(13));
    }

    @Test
    public void twoMessagesQueuedBeforeTheSocketWritesEachGoOutOnce() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "卖家", "1");
        User a = logIn("1");
        ChatShopActivity screen = chatWith(b);
        // Holding the executor keeps both sends queued until the latch is released.
        CountDownLatch gate = holdExecutor();
        type(screen, R.id.et_sendmessage, "第一条");
        click(screen.findViewById(R.id.btn_send));
        type(screen, R.id.et_sendmessage, "第二条");
        click(screen.findViewById(R.id.btn_send));
        gate.countDown();
        List<JsonObject> sent = stored(a, 2);
        // A set of contents together with the exact count of two shows that each message went out
        // once and neither was lost.
        Set<String> contents = new HashSet<>();
        for (JsonObject m : sent) contents.add(m.get("content").getAsString());
        assertEquals(Set.of("第一条", "第二条"), contents);
    }

    @Test
    public void aMessageAfterLoggingInAgainInTheSameRunShowsOnce() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "卖家", "1");
        User a = logIn("1");
        // The current output stream is kept so that the new login can be seen to have opened a
        // different one.
        OutputStream first = BaseApplication.getApp().getOs();
        logIn(a);
        waitFor(() -> BaseApplication.getApp().getOs() != first);
        // a heartbeat counts only once the new connection has logged in
        int beats = server.heartbeats(a.id);
        advance(6000);
        waitFor(() -> server.heartbeats(a.id) > beats);
        ChatShopActivity screen = chatWith(b);
        fromOtherPhone(b, frame(b, a, "1", "3", "一次"));
        // Waiting 500 ms after the first row gives any second copy time to arrive; the count must
        // still be one.
        waitFor(() -> count(screen) >= 1);
        advance(500);
        assertEquals(1, count(screen));
    }

    @Test
    public void aNewIntentShowsTheChatWithItsOwnPartnerAndItem() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "卖家", "1");
        User c = server.addUser(newPhone(), "secret1", "雇主", "2");
        User a = server.addUser(newPhone(), "secret1", "买家", "1");
        // Both messages are on the server before the buyer logs in: one from the seller with
        // type_style 3, one from the employer with type_style 2.
        fromOtherPhone(b, frame(b, a, "1", "3", "来自卖家"));
        fromOtherPhone(c, frame(c, a, "1", "2", "来自雇主"));
        logIn(a);
        ChatShopActivity screen = chatWith(b);
        waitFor(() -> count(screen) == 1);
        @SuppressWarnings("unchecked")
        ActivityController<ChatShopActivity> controller = (ActivityController<ChatShopActivity>) open.get(0);
        // The new intent names another partner, item 9 and type_style 2; the list must swap to
        // that chat's single message rather than add to the old rows.
        controller.newIntent(new Intent(app, ChatShopActivity.class).putExtra("aid", c.id).putExtra("goods_id", "9")
                .putExtra("aname", c.username).putExtra("aavatar", "").putExtra("type_style", "2"));
        waitFor(() -> count(screen) == 1 && rowText(screen, 0).equals("来自雇主"));
        assertEquals("雇主", text(screen, R.id.title_title));
        type(screen, R.id.et_sendmessage, "好的");
        click(screen.findViewById(R.id.btn_send));
        // The reply goes to the employer and carries item 9 from the new intent.
        JsonObject reply = stored(c, 2).get(1);
        assertEquals(c.id, reply.get("auser_id").getAsString());
        assertEquals("9", reply.get("from_id").getAsString());
    }

    @Test
    public void picturesPickedAgainAfterAFailedUploadAreSent() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "卖家", "1");
        User a = logIn("1");
        ChatShopActivity screen = chatWith(b);
        click(screen.findViewById(R.id.btn_pic));
        // Two copies of the same picture are picked in one go.
        pickImages(screen, nextStarted(), "splash.png", "splash.png");
        // the second picture's copy is gone before its turn, so its upload fails
        loseSecondPickedCopy();
        // Only the first upload succeeds, so one message is stored; the test then waits for the
        // dialog to close before picking again.
        stored(a, 1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh pick after the failure must be sent, making two stored messages.
        pickImage(screen, R.id.btn_pic);
        stored(a, 2);
    }

    /** A chat list built with only its context and filled afterwards binds its rows. */
    @Test
    public void chatListsBuiltWithOnlyTheirContextBindTheirRows() {
        // A bare Activity hosts the adapters, which get only a context when built and one row each
        // afterwards.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatShopMsgAdapter shop = new ChatShopMsgAdapter(host);
        shop.addAllData(List.of(new ChatshopMsgEntity("1", "", "1700000000", "在吗", true)));
        ChatMsgAdapter dan = new ChatMsgAdapter(host);
        dan.addAllData(List.of(new ChatdanMsgEntity("1", "", "1700000000", "在吗", true, "", "1", "0", "")));
        ChatQunMsgAdapter qun = new ChatQunMsgAdapter(host);
        qun.addAllData(List.of(new ChatMsgEntity("1", "", "1700000000", "在吗", true, "", "1", "0", "2", "")));
        // Each adapter gets its own list laid out at 1000 by 1000 pixels, and its first child must
        // show the text.
        for (RecyclerView.Adapter<?> adapter : List.of(shop, dan, qun)) {
            RecyclerView rv = new RecyclerView(host);
            rv.setLayoutManager(new LinearLayoutManager(host));
            rv.setAdapter(adapter);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, 1000);
            assertEquals("在吗", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_chatcontent)).getText().toString());
        }
    }

    private static ExpandableListView centre(MessageActivity screen) {
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        // Same forced layout as rows, so the list has its size before the adapter is asked for
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    /** A conversation's row in the message centre, drawn by the app's adapter. */
    private static View conversation(MessageActivity screen, int group, int position) {
        ExpandableListView list = centre(screen);
        // A null convertView makes the adapter build a new row view on each call from its current
        // data, so every lookup shows the latest counts.
        return list.getExpandableListAdapter().getChildView(group, position, false, null, list);
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theMessageCentreCountsUnreadMessagesAndOpensTheChat() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "卖家", "1");
        User c = server.addUser(newPhone(), "secret1", "雇主", "2");
        User a = server.addUser(newPhone(), "secret1", "买家", "1");
        // Before the buyer logs in, the seller sends two texts about an item (type_style 3) and
        // the employer one (type_style 2).
        fromOtherPhone(b, frame(b, a, "1", "3", "你好"), frame(b, a, "1", "3", "还要吗"));
        fromOtherPhone(c, frame(c, a, "1", "2", "明天上班"));
        logIn(a);
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
        open.add(centre);
        MessageActivity screen = centre.get();
        // Three groups are expected: group 0 with no conversations, group 1 with the employer's
        // and group 2, the goods messages, with the seller's.
        waitFor(() -> centre(screen).getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter groups = centre(screen).getExpandableListAdapter();
        assertEquals("物品消息", ((GroupData) groups.getGroup(2)).getName());
        assertEquals(0, groups.getChildrenCount(0));
        View goods = conversation(screen, 2, 0);
        assertEquals("卖家", field(goods, R.id.tv_name));
        assertEquals("还要吗", field(goods, R.id.tv_content));
        // The seller's row shows its newest text and an unread count of 2; the employer's row
        // shows 1.
        assertEquals("2", field(goods, R.id.tv_num));
        assertEquals("1", field(conversation(screen, 1, 0), R.id.tv_num));
        assertEquals("您收到2条新消息!", text(screen, R.id.message_tv));

        // a live message raises the count
        fromOtherPhone(b, frame(b, a, "2", "3", "uploads/p.png"));
        // The picture frame (type "2") raises the unread count to 3 and its row summary reads
        // [图片].
        waitFor(() -> field(conversation(screen, 2, 0), R.id.tv_num).equals("3"));
        assertEquals("[图片]", field(conversation(screen, 2, 0), R.id.tv_content));
        // one that names no sender is dropped
        SocketMessage odd = new SocketMessage();
        // A code 5 frame with no user_id is posted straight on the event bus; 100 ms later the
        // count is still 3.
        odd.setCode(5);
        odd.setContent("{\"cmd\":\"from9f\",\"type\":\"1\",\"content\":\"无名\"}");
        EventBus.getDefault().post(odd);
        advance(100);
        assertEquals("3", field(conversation(screen, 2, 0), R.id.tv_num));

        // the conversation opens the chat about the item; read there, it counts no more
        click(conversation(screen, 2, 0));
        Intent intent = nextStarted();
        assertEquals(ChatShopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("type_style"));
        // The centre is paused while the chat it started runs, and resumed after; only then are
        // the seller's unread count expected to read 0 and its badge to be hidden.
        centre.pause();
        ChatShopActivity chat = start(ChatShopActivity.class, intent);
        waitFor(() -> count(chat) == 3);
        assertEquals("卖家", text(chat, R.id.title_title));
        centre.resume();
        waitFor(() -> field(conversation(screen, 2, 0), R.id.tv_num).equals("0"));
        assertEquals(View.GONE, conversation(screen, 2, 0).findViewById(R.id.tv_num).getVisibility());

        // the notices, newest first; read, the header has no new ones
        click(screen.findViewById(R.id.rl));
        centre.pause();
        NoticeActivity notices = start(NoticeActivity.class, nextStarted());
        // Two notices are expected, with 系统维护, the newest, first.
        waitFor(() -> count(notices) == 2);
        assertEquals("系统维护", ((TextView) rows(notices).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        centre.resume();
        waitFor(() -> text(screen, R.id.message_tv).equals("暂无新消息"));
    }
}
