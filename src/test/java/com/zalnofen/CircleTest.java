/*
 * Drives the friend-circle screens from end to end against the test server. Each test first
 * creates users and friendships on the server, then logs one user in and builds screens through
 * Robolectric controllers. Every controller is kept in `open`, so `closeScreens` can end them
 * after the test or when `switchTo` hands the phone to another user. The helpers lay a list out on
 * a large fixed canvas so rows can be read by adapter position. They also read a row's fields and
 * comment lines, and send a pull-up gesture to a screen's refresh frame. Several tests switch
 * users partway through and then check what the second user sees of the first one's work.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalnofen.activity.CircleDetailActivity;
import com.zalnofen.activity.CircleFabuActivity;
import com.zalnofen.activity.CircleXiangceActivity;
import com.zalnofen.activity.FriendCircleActivity;
import com.zalnofen.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import replacement.User;

/** The work circle of two friends: publishing, comments and replies, a user's album, sharing. */
public class CircleTest extends AppTestBase {

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @After
    public void closeScreens() {
        // Pause, stop and destroy run in the order a screen leaving the foreground goes through,
        // so each screen's own teardown code runs as it would on a device.
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
        open.clear();
    }

    /** Another user takes the phone: the screens of the one before are closed, as logging out does. */
    private void switchTo(User user) {
        // The earlier user's screens are gone before the new login, so none of them is left
        // running under the next user's session.
        closeScreens();
        logIn(user);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Robolectric's `setup()` takes the screen through create, start and resume and makes it
        // visible, so its views exist when this returns.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c.get();
    }

    private FriendCircleActivity feed() {
        return start(FriendCircleActivity.class, new Intent(app, FriendCircleActivity.class));
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A fixed 1000 by 100000 pixel layout is tall enough to lay out every row these tests
        // create, so `findViewHolderForAdapterPosition` finds a holder for each position instead
        // of returning null for rows off screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        return rv;
    }

    private static int count(Activity activity) {
        // Reads the adapter's item count straight from the adapter, so it needs no layout pass and
        // counts rows the list has not drawn yet.
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int position) {
        // Lays the list out first, which binds the row so its view can be read.
        return rows(activity, R.id.rv).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The comments under a post, as shown. */
    private static List<String> comments(Activity activity, int position) {
        // Each child of the comment block is read as a `TextView`, from top to bottom, so the
        // returned order matches the order shown on screen.
        ViewGroup list = row(activity, position).findViewById(R.id.ll_comments);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i)).getText().toString());
        return out;
    }

    /** A pull up on the screen's list frame, which loads more where the list is at its end. */
    private static void pullUp(Activity activity) {
        ViewGroup refresh = activity.findViewById(R.id.refreshLayout);
        // All three events share the down time `t`. The finger goes down at y 300, moves to y 20
        // after 50 ms, and lifts at t+100, which is a 280 pixel upward drag on the frame.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 20, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 20, 0));
    }

    private User friendOf(User a, String name) {
        // The new user is befriended with `a` on the server before anyone logs in, so `a`'s feed
        // includes the new user's posts from its first load.
        User b = server.addUser(newPhone(), "secret1", name, "1");
        server.makeFriends(a, b);
        return b;
    }

    @Test
    public void aPostWithPicturesTopsTheFeedOfBothFriends() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = friendOf(a, "小B");
        // The friend's post is stamped one minute in the past, in epoch seconds. The post
        // published later in the test is newer, so it sorts above this one into row 0.
        server.addPost(b, "早上好", Collections.emptyList(), System.currentTimeMillis() / 1000 - 60);
        logIn(a);
        // The permission is granted up front, before any screen asks for it, for the picture
        // picking later in this test.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FriendCircleActivity feed = feed();
        waitFor(() -> count(feed) == 1);
        CircleFabuActivity fabu = open(feed, R.id.title_add, CircleFabuActivity.class);
        // Pressing publish with the content field still empty only shows a toast; the screen stays
        // open.
        click(fabu.findViewById(R.id.title_more));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        type(fabu, R.id.et_content, "今天完工");
        // The picture grid is tapped at position 0 while it holds no pictures. `nextStarted()`
        // then yields the picker intent that `pickImages` answers with two files.
        click(rows(fabu, R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView);
        pickImages(fabu, nextStarted(), "splash.png", "video.png");
        // After two pictures are picked, the grid's adapter reports three items.
        assertEquals(3, ((RecyclerView) fabu.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        click(fabu.findViewById(R.id.title_more));
        waitFor(fabu::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A successful publish starts the feed screen. The feed built earlier in the test is then
        // checked for the new post, which goes from 1 row to 2.
        assertEquals(FriendCircleActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> count(feed) == 2);
        assertEquals("今天完工", field(row(feed, 0), R.id.tv_content));
        // The new post's picture grid holds one child for each of the two picked pictures.
        assertEquals(2, ((ViewGroup) row(feed, 0).findViewById(R.id.gl_pics)).getChildCount());

        // `b` sees `a`'s post on a newly built feed, not on `a`'s screen, which `switchTo` has
        // already closed.
        switchTo(b);
        FriendCircleActivity other = feed();
        waitFor(() -> count(other) == 2);
        assertEquals("小A", field(row(other, 0), R.id.tv_name));
        assertEquals("今天完工", field(row(other, 0), R.id.tv_content));
    }

    @Test
    public void commentsAndRepliesShowInTheFeedAndTheDetail() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = friendOf(a, "小B");
        // `addPost` returns the stored post as JSON. Its `id` is kept so a detail screen can later
        // be opened by the `cid` extra alone.
        String post = server.addPost(a, "周末加班", Collections.emptyList(), System.currentTimeMillis() / 1000).get("id").getAsString();
        logIn(b);
        FriendCircleActivity feed = feed();
        waitFor(() -> count(feed) == 1);
        click(row(feed, 0).findViewById(R.id.tv_comment));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.bottom_layout).getVisibility());
        // Sending with the comment box still empty gives a toast and posts nothing.
        click(feed.findViewById(R.id.comment_send));
        assertEquals("说点什么...", ShadowToast.getTextOfLatestToast());
        type(feed, R.id.comment_et, "收到");
        click(feed.findViewById(R.id.comment_send));
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // A comment line reads as the writer's name, a full-width colon, and then the text.
        assertEquals(List.of("小B：收到"), comments(feed, 0));

        // the writer answers the comment in the post's detail
        switchTo(a);
        FriendCircleActivity mine = feed();
        waitFor(() -> count(mine) == 1);
        // Tapping the row starts the detail screen. The intent it fired is built here, because
        // Robolectric does not launch started activities by itself.
        click(row(mine, 0));
        CircleDetailActivity detail = start(CircleDetailActivity.class, nextStarted());
        waitFor(() -> count(detail) == 1);
        assertEquals(List.of("小B：收到"), comments(detail, 0));
        // Tapping `b`'s comment line makes the next send a reply to `b`. The reply line names both
        // users: writer, "回复", the user replied to, a colon, and the text.
        click(((ViewGroup) row(detail, 0).findViewById(R.id.ll_comments)).getChildAt(0));
        type(detail, R.id.comment_et, "好的");
        click(detail.findViewById(R.id.comment_send));
        waitFor(() -> comments(detail, 0).size() == 2);
        assertEquals("小A 回复 小B：好的", comments(detail, 0).get(1));

        // A detail screen built from nothing but the post id shows both lines, so the comment and
        // the reply come from the server and not from the earlier screen's local list.
        CircleDetailActivity again = start(CircleDetailActivity.class, new Intent(app, CircleDetailActivity.class).putExtra("cid", post));
        waitFor(() -> count(again) == 1);
        assertEquals(List.of("小B：收到", "小A 回复 小B：好的"), comments(again, 0));
    }

    @Test
    public void aFailedLoadMoreIsAskedAgainAndACommentOnTheFirstPageShows() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = friendOf(a, "小B");
        long now = System.currentTimeMillis() / 1000;
        // Twelve posts are stamped now-11 through now. "第0条" is the newest, so it is row 0. The
        // first page holds ten, which leaves two posts for load-more.
        for (int i = 11; i >= 0; i--) server.addPost(a, "第" + i + "条", Collections.emptyList(), now - i);
        logIn(b);
        FriendCircleActivity feed = feed();
        waitFor(() -> count(feed) == 10);
        // The next request to `friends/circleList`, which is the load-more, is made to fail.
        server.failNext("friends/circleList");
        // The scroll, the clock advance and the pull all sit inside the condition, so every check
        // tries another load-more. The first try meets the failure; a later one appends the last
        // two posts, which makes 12.
        waitFor(() -> {
            feed.findViewById(R.id.scroll).scrollTo(0, 100000);
            advance(100);
            pullUp(feed);
            return count(feed) == 12;
        });
        // Row 11 holds the oldest post, which shows the later page was appended after the first
        // one.
        assertEquals("第11条", field(row(feed, 11), R.id.tv_content));
        // A comment on a post from the first page still shows under that row after the list has
        // grown.
        click(row(feed, 0).findViewById(R.id.tv_comment));
        type(feed, R.id.comment_et, "收到");
        click(feed.findViewById(R.id.comment_send));
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("小B：收到"), comments(feed, 0));
    }

    @Test
    public void anAlbumShowsAUsersPostsByDateTenAtATime() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = friendOf(a, "小B");
        // Local noon today, in epoch seconds. Post `i` is stamped `i` × 43200 s, which is 12
        // hours, earlier. So `i`=0 is today at noon, `i`=1 is today at midnight, and `i`=2 is
        // yesterday at noon.
        long noon = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        for (int i = 11; i >= 0; i--) server.addPost(a, "第" + i + "条", Collections.emptyList(), noon - i * 43200L);
        User stranger = server.addUser(newPhone(), "secret1", "路人", "1");
        logIn(stranger);
        // The stranger is not `a`'s friend, so opening `a`'s album only shows the no-permission
        // toast.
        start(CircleXiangceActivity.class, new Intent(app, CircleXiangceActivity.class).putExtra("id", a.id));
        waitFor(() -> "无权查看".equals(ShadowToast.getTextOfLatestToast()));

        switchTo(b);
        FriendCircleActivity feed = feed();
        waitFor(() -> count(feed) == 10);
        // Tapping the poster's picture on the newest row starts the album of that post's author.
        click(row(feed, 0).findViewById(R.id.iv_user));
        CircleXiangceActivity album = start(CircleXiangceActivity.class, nextStarted());
        waitFor(() -> count(album) == 10);
        assertEquals("小A", text(album, R.id.tv_name));
        assertEquals("第0条", field(row(album, 0), R.id.tv_content));
        // Rows 0 and 1 fall on the same date, today at noon and today at midnight, so the second
        // row shows no day. Row 2, yesterday at noon, shows yesterday's day of month.
        assertTrue(field(row(album, 1), R.id.tv_day).isEmpty());
        assertEquals(java.time.LocalDate.now().minusDays(1).getDayOfMonth(), Integer.parseInt(field(row(album, 2), R.id.tv_day)));

        RecyclerView list = album.findViewById(R.id.rv);
        // Position 9 is the last row of the first page. The clock advances on both sides of the
        // scroll so the list has settled at its end when the pull arrives.
        advance(200);
        list.scrollToPosition(9);
        advance(200);
        // a load-more that fails is asked again by the next one
        server.failNext("friends/circleSingle");
        pullUp(album);
        waitFor(() -> "网络连接异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        pullUp(album);
        waitFor(() -> count(album) == 12);
        assertEquals("第11条", field(row(album, 11), R.id.tv_content));
    }

    @Test
    public void sharingAPostHandsItToWeChatAndQq() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        String post = server.addPost(a, "招工", Collections.emptyList(), System.currentTimeMillis() / 1000).get("id").getAsString();
        logIn(a);
        // The real API is saved here and put back in `finally`, so later tests get it back even if
        // a click throws.
        IWXAPI weChat = BaseApplication.mWxApi;
        List<BaseReq> sent = new ArrayList<>();
        // The proxy records each `sendReq` argument and passes every call, that one included, on
        // to the real API.
        BaseApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return method.invoke(weChat, args);
        });
        try {
            FriendCircleActivity feed = feed();
            waitFor(() -> count(feed) == 1);
            click(row(feed, 0).findViewById(R.id.tv_share));
            View window = shadowOf(app).getLatestPopupWindow().getContentView();
            // The latest toast is captured before the QQ tap, so the assertion below proves the
            // tap added no new one.
            String shown = ShadowToast.getTextOfLatestToast();
            click(window.findViewById(R.id.ll_qq));
            // QQ is not installed: its SDK answers with an error, which the window shows no toast for
            assertEquals(shown, ShadowToast.getTextOfLatestToast());
            click(window.findViewById(R.id.ll_wechat));
        } finally {
            BaseApplication.mWxApi = weChat;
        }
        // The first recorded request is the WeChat share. Its scene must be the chat session, and
        // its web page link must end with the post's page and id.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("friends_circle.html?id=" + post));

        // WeChat's answer comes back to the entry screen
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message is addressed to this app's entry screen with the `sendresp` content.
        // `MMessageActV2.send` returns true once the intent is started, and that intent is then
        // built as the entry screen.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        start(WXEntryActivity.class, nextStarted());
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }
}
