/*
 * Runs one-to-one chat between two users through the real app, one user logged in at a time.
 * server.addUser creates the peer, logIn switches the app's account and chat connection, and
 * chatWith opens ChatDanActivity for a peer after destroying any chat already open. Each message
 * is checked twice: in server.chat().conversation for what reached the server, and through the
 * RecyclerView's adapter count and bound rows for what the screen shows. fromOtherPhone writes
 * frames on a bare chat socket to test live delivery. Before each test the chat DAO's static
 * session is pointed at the current application.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnofen.activity.CameraActivity;
import com.zalnofen.activity.ChatDanActivity;
import com.zalnofen.activity.FahongbaoActivity;
import com.zalnofen.activity.HongbaoDetailActivity;
import com.zalnofen.activity.ImagePagerActivity;
import com.zalnofen.activity.MapDetailActivity;
import com.zalnofen.activity.SendLocationActivity;
import com.zalnofen.activity.VideoActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.manage.ChatDaoOpe;
import com.zalnofen.listener.VoicePlayClickListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import replacement.User;

/** One-to-one chat between two users, each on the app in turn, and the chat's media screens. */
public class ChatTest extends AppTestBase {

    /**
     * The only chat screen held open; it is torn down before another is opened and after each
     * test.
     */
    private ActivityController<ChatDanActivity> chat;

    /**
     * ChatDaoOpe keeps the database session of the first application it met; each test here runs
     * a new application, so it is pointed at this one's.
     */
    @Before
    public void useThisApplicationsCache() throws Exception {
        // daoSession is a static field, so it is set on the class with a null target.
        Field session = ChatDaoOpe.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, BaseApplication.getApp().getDaoSession());
    }

    @After
    public void closeChat() {
        if (chat != null) chat.pause().stop().destroy();
    }

    /** Opens the chat with that user, as the one logged in. */
    private ChatDanActivity chatWith(User other) {
        if (chat != null) chat.pause().stop().destroy();
        // aid and aname carry the peer's id and name; the title shows aname, as checked at the
        // start of the first test.
        Intent intent = new Intent(app, ChatDanActivity.class).putExtra("aid", other.id).putExtra("aname", other.username);
        chat = Robolectric.buildActivity(ChatDanActivity.class, intent).setup();
        return chat.get();
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // An exact 1000 by 100000 box is tall enough to lay out every row these tests load (up to
        // 20), so any position has a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        return rv;
    }

    private static View row(Activity activity, int position) {
        // Fails with a NullPointerException if the position has no laid-out row.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    /** Taps an attach item of the input bar by its name. */
    private static void attach(Activity activity, String name) {
        // The attach panel is opened first; the item whose label matches is clicked, and nothing
        // happens if none matches.
        click(activity.findViewById(R.id.btn_more));
        ViewGroup items = activity.findViewById(R.id.ll_attach);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) click(item);
        }
    }

    /**
     * conversation is keyed by the pair, whoever sent, and the assertions below read it newest
     * first: after six sends, index 0 is the video and index 2 the voice note.
     */
    private List<JsonObject> sent(User a, User b, int count) {
        waitFor(() -> server.chat().conversation(a.id, b.id).size() == count);
        return server.chat().conversation(a.id, b.id);
    }

    @Test
    public void everyKindOfMessageReachesTheOtherUserAndOpensItsScreen() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User a = logIn("1");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatDanActivity screen = chatWith(b);
        assertEquals("小B", text(screen, R.id.title_title));

        type(screen, R.id.et_input, "你好");
        click(screen.findViewById(R.id.btn_send_msg));
        sent(a, b, 1);

        // The picture picker is answered with the seed image, as a gallery app would return it.
        attach(screen, "相册");
        Intent picker = nextStarted();
        File picture = new File("stubs/server/replacement/seed/splash.png").getAbsoluteFile();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        sent(a, b, 2);

        // The camera goes through two hops: CameraActivity starts a capture whose 40 by 30 bitmap
        // comes back in "data", then CameraActivity's own result is handed to the chat screen.
        attach(screen, "拍摄");
        Intent camera = nextStarted();
        CameraActivity shoot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        click(shoot.findViewById(R.id.btn_photo));
        Intent capture = nextStarted();
        shadowOf(shoot).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        shadowOf(screen).receiveResult(camera, shadowOf(shoot).getResultCode(), shadowOf(shoot).getResultIntent());
        sent(a, b, 3);

        click(screen.findViewById(R.id.btn_voice_mode));
        View talk = screen.findViewById(R.id.btn_press_to_speak);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger lifts 3200 ms after going down; this recording is stored with amount "3", as
        // checked below.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3200, MotionEvent.ACTION_UP, 10, 10, 0));
        sent(a, b, 4);

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        // A last known network location is set so that the send-location screen has a position;
        // the sent content begins longitude first, then latitude, then the typed address.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        attach(screen, "位置");
        Intent where = nextStarted();
        SendLocationActivity location = Robolectric.buildActivity(SendLocationActivity.class, where).setup().get();
        type(location, R.id.et_address, "深圳市民中心");
        click(location.findViewById(R.id.btn_send));
        shadowOf(screen).receiveResult(where, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        sent(a, b, 5);

        attach(screen, "拍摄");
        camera = nextStarted();
        shoot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // The video button must start ACTION_VIDEO_CAPTURE; the seed PNG stands in for the
        // recorded file.
        click(shoot.findViewById(R.id.btn_video));
        capture = nextStarted();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(shoot).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(screen).receiveResult(camera, shadowOf(shoot).getResultCode(), shadowOf(shoot).getResultIntent());
        List<JsonObject> messages = sent(a, b, 6);
        assertEquals("4", messages.get(0).get("type").getAsString());
        assertEquals("3", messages.get(2).get("amount").getAsString());
        assertTrue(messages.get(1).get("content").getAsString().startsWith("114.0579,22.5431,深圳市民中心,uploads/"));
        // The sender's own screen shows all six messages.
        assertEquals(6, count(screen));

        // the other user, on the app: the messages come in from the history
        logIn(b);
        // logIn(b) makes b the app's user, and chatWith(a) closes a's chat before opening this
        // one.
        ChatDanActivity other = chatWith(a);
        waitFor(() -> count(other) == 6);
        // The screen lists oldest first, so row 0 is the text, unlike the server list above.
        assertEquals("你好", ((TextView) row(other, 0).findViewById(R.id.tv_chatcontent)).getText().toString());

        click(row(other, 1).findViewById(R.id.iv_pic));
        Intent pager = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        ImagePagerActivity pictures = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        assertEquals("1/1", text(pictures, R.id.tv_indicator));

        // ShadowMediaPlayer plays a data source only after media info is registered for it; here a
        // 3000 ms duration with no preparation delay.
        String voice = UrlConst.PICTURE_ADDRESS + messages.get(2).get("content").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("3\"", ((TextView) row(other, 3).findViewById(R.id.tv_length)).getText().toString());
        click(row(other, 3).findViewById(R.id.bubble));
        assertTrue(VoicePlayClickListener.isPlaying);

        // The map intent carries the longitude in "jin"; MapDetailActivity shows both coordinates.
        click(row(other, 4).findViewById(R.id.map));
        Intent map = nextStarted();
        assertEquals(114.0579, map.getDoubleExtra("jin", 0), 1e-9);
        MapDetailActivity place = Robolectric.buildActivity(MapDetailActivity.class, map).setup().get();
        assertEquals("经度 114.0579  纬度 22.5431", text(place, R.id.tv_address));

        click(row(other, 5).findViewById(R.id.video_iv));
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video path is the first comma field of the content, prefixed by the picture address.
        assertEquals(UrlConst.PICTURE_ADDRESS + messages.get(0).get("content").getAsString().split(",")[0], video.getStringExtra("path"));
        Robolectric.buildActivity(VideoActivity.class, video).setup();
        // The video screen hands the path to the shared JCVideoPlayer, which is left preparing.
        assertEquals(video.getStringExtra("path"), JCVideoPlayerManager.getCurrentJcvd().url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, JCVideoPlayerManager.getCurrentJcvd().currentState);

        // and live, while the chat is open
        fromOtherPhone(a, "{\"user_id\":\"" + a.id + "\",\"cmd\":\"send9d\",\"auser_id\":\"" + b.id + "\",\"type\":\"1\",\"content\":\"在吗\"}");
        // A frame sent as a while b's chat is open is appended as a seventh row at the bottom.
        waitFor(() -> count(other) == 7);
        assertEquals("在吗", ((TextView) row(other, 6).findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    /**
     * content is placed into the JSON without escaping, so it must hold no quote or backslash.
     */
    private static String message(User from, User to, String type, String content) {
        return "{\"user_id\":\"" + from.id + "\",\"cmd\":\"send9d\",\"auser_id\":\"" + to.id + "\",\"type\":\"" + type + "\",\"content\":\"" + content + "\"}";
    }

    @Test
    public void aMessageLongerThanTheReadBufferAndTheOneRightAfterItArriveWhole() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User a = logIn("1");
        fromOtherPhone(b, message(b, a, "1", "先"));
        ChatDanActivity screen = chatWith(b);
        waitFor(() -> count(screen) == 1);
        // 400 copies of a three-byte UTF-8 character make a body of 1200 bytes.
        String longer = String.join("", Collections.nCopies(400, "长"));
        // Both frames go out back to back on one connection, so they can reach the app together.
        fromOtherPhone(b, message(b, a, "1", longer), message(b, a, "1", "短"));
        waitFor(() -> count(screen) == 3);
        assertEquals(longer, ((TextView) row(screen, 1).findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("短", ((TextView) row(screen, 2).findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void videoAndPlaceRowsBindFromTheirOwnFields() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User a = logIn("1");
        // Two video rows and two place rows, the place contents having two and four comma fields;
        // all four must bind for the count to reach 4.
        fromOtherPhone(b, message(b, a, "4", "uploads/a.mp4,uploads/a.png"), message(b, a, "4", "uploads/b.mp4,uploads/b.png"),
                message(b, a, "6", "114.0579,22.5431"), message(b, a, "6", "null,null,深圳,uploads/m.png"));
        ChatDanActivity screen = chatWith(b);
        waitFor(() -> count(screen) == 4);
        for (String video : new String[]{"a", "b"}) {
            click(row(screen, video.equals("a") ? 0 : 1).findViewById(R.id.video_iv));
            // Each video row must pass its own thumbnail, so row 0 gives a.png and row 1 b.png.
            assertEquals(UrlConst.PICTURE_ADDRESS + "uploads/" + video + ".png", nextStarted().getStringExtra("thumbpath"));
        }
    }

    @Test
    public void historyLoadsTenAtATimeFromTheCacheAndTheServer() throws Exception {
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User a = logIn("1");
        String[] frames = new String[25];
        // Frames 第0条 to 第24条 are sent by b, oldest first.
        for (int i = 0; i < 25; i++) {
            frames[i] = "{\"user_id\":\"" + b.id + "\",\"cmd\":\"send9d\",\"auser_id\":\"" + a.id + "\",\"type\":\"1\",\"content\":\"第" + i + "条\"}";
        }
        fromOtherPhone(b, frames);
        sent(a, b, 25);

        ChatDanActivity screen = chatWith(b);
        // The first page is the newest ten, 第15条 to 第24条, so row 0 reads 第15条.
        waitFor(() -> count(screen) == 10 && server.chat() != null);
        advance(100);
        assertEquals("第15条", ((TextView) row(screen, 0).findViewById(R.id.tv_chatcontent)).getText().toString());
        ViewGroup refresh = screen.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // A 400 px downward drag from the top triggers the refresh that loads the next ten older
        // messages, 第5条 to 第14条, so the count becomes 20.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 500, 0));
        waitFor(() -> count(screen) == 20);
        assertEquals("第5条", ((TextView) row(screen, 0).findViewById(R.id.tv_chatcontent)).getText().toString());

        // opened again, the first page shows from the cache before the server answers
        ChatDanActivity again = chatWith(b);
        // Checked right after setup with no wait, so these ten rows come from the local cache,
        // newest at the bottom.
        assertEquals(10, count(again));
        assertEquals("第24条", ((TextView) row(again, 9).findViewById(R.id.tv_chatcontent)).getText().toString());
        advance(500);
        // After the server answers the page still holds ten rows: its reply does not add to the
        // cached ones.
        waitFor(() -> count(again) == 10);

        // clearing the chat empties this phone's copy; the server still holds it
        click(again.findViewById(R.id.title_more));
        // Confirming in the popup clears the chat; the local cache query then returns nothing
        // while the server keeps all 25.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.enter));
        assertEquals(0, count(again));
        assertEquals(0, ChatDaoOpe.query(a.id, b.id, 0).size());
        assertEquals(25, server.chat().conversation(a.id, b.id).size());
    }

    @Test
    public void aRedPacketIsPaidWithThePayPasswordAndOpenedByTheOtherUser() {
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        // a is given a pay password of 123456 and a balance of 100 before logging in.
        a.payPassword = "1";
        a.payPasswordValue = "123456";
        server.moveMoney(a, new BigDecimal("100"), "充值", "recharge");
        logIn(a);
        ChatDanActivity screen = chatWith(b);
        attach(screen, "红包");
        Intent send = nextStarted();
        FahongbaoActivity packet = Robolectric.buildActivity(FahongbaoActivity.class, send).setup().get();
        // The packet-count row is hidden in a one-to-one chat.
        assertEquals(View.GONE, packet.findViewById(R.id.ll_num).getVisibility());
        type(packet, R.id.et_money, "10");
        click(packet.findViewById(R.id.btn_send));
        // Entering the password alone starts the payment; with 111111 the payment is refused and
        // the balance stays 100.
        type(ShadowDialog.getLatestDialog(), R.id.password, "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new BigDecimal("100"), a.money);
        click(packet.findViewById(R.id.btn_send));
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitFor(packet::isFinishing);
        // The correct password takes 10 from the balance, leaving 90.
        assertEquals(new BigDecimal("90"), a.money);
        // The packet screen's result is passed to the chat, which sends the message with amount
        // "10".
        shadowOf(screen).receiveResult(send, shadowOf(packet).getResultCode(), shadowOf(packet).getResultIntent());
        assertEquals("10", sent(a, b, 1).get(0).get("amount").getAsString());

        logIn(b);
        ChatDanActivity other = chatWith(a);
        waitFor(() -> count(other) == 1);
        // Tapping the packet claims it before its detail screen opens.
        click(row(other, 0).findViewById(R.id.iv_hongbao));
        Intent detail = nextStarted();
        assertEquals(HongbaoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("你成功领取了10.00元"));
        // BigDecimal.equals compares scale, so b's balance must be exactly 10.00, not 10.
        assertEquals(new BigDecimal("10.00"), b.money);
        HongbaoDetailActivity shown = Robolectric.buildActivity(HongbaoDetailActivity.class, detail).setup().get();
        // The detail screen fills in its amount only after its request returns.
        waitFor(() -> text(shown, R.id.tv_money).equals("10.00"));
        assertEquals("小A的红包", text(shown, R.id.tv_name));
        assertEquals("1/1个红包被抢", text(shown, R.id.tv_qiangwan));
    }
}
