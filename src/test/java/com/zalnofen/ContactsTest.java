/*
 * Exercises the contact screens against the test server: finding a user by phone number or by a QR
 * code image, sending and accepting friend requests, the friend list, a friend's profile, and
 * search. Users, friendships and groups are set up directly on the server. Screens are then built
 * through controllers kept in `open`, and torn down after each test or when `switchTo` changes the
 * logged-in user. Screens that other screens fire are checked with `started`, which asserts the
 * target class and returns the intent, so the test can then build that screen or read its extras.
 * The list helpers lay the `rv` list out on a fixed canvas so rows can be read by position.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnofen.activity.AddFriendActivity;
import com.zalnofen.activity.ChatDanActivity;
import com.zalnofen.activity.ChatQunActivity;
import com.zalnofen.activity.FriendInfoActivity;
import com.zalnofen.activity.ModifyBeizhuActivity;
import com.zalnofen.activity.MyCodeActivity;
import com.zalnofen.activity.MyFriendActivity;
import com.zalnofen.activity.NewFriendActivity;
import com.zalnofen.activity.SearchActivity;
import com.zalnofen.activity.UserDetailActivity;
import com.zalnofen.activity.YanzhengActivity;
import com.zalnofen.activity.ZxingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import replacement.Group;
import replacement.User;

/** Contacts: finding users by phone or QR code, friend requests, the friend list, a friend's profile, search. */
public class ContactsTest extends AppTestBase {

    /**
     * The controller of every screen built in the test, in start order. It is emptied after
     * teardown, so no screen is destroyed twice.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @After
    public void closeScreens() {
        // Pause, stop and destroy run in lifecycle order for each screen still open.
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
        open.clear();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // `setup()` takes the screen through create, start and resume and makes it visible, so its
        // views can be used at once.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c.get();
    }

    /**
     * Builds the screen from a plain intent that carries no extras.
     */
    private <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    /** Another user takes the phone: the screens of the one before are closed, as logging out does. */
    private void switchTo(User user) {
        closeScreens();
        logIn(user);
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // A fixed 1000 by 10000 pixel layout gives every row a bound holder, so lookups by
        // position do not come back null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 10000);
        return rv;
    }

    private static int count(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter();
        // A list with no adapter yet counts as zero rows, so a `waitFor` on the count can run
        // before the screen has set one.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String rowText(Activity activity, int position, int id) {
        // Lays the list out, then reads the text of view `id` inside the row at `position`.
        return ((TextView) rows(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void submit(Activity activity, int id, String text, int action) {
        EditText field = activity.findViewById(id);
        // The text is set, and the editor action then fires as the keyboard's send or search key
        // would. That is what triggers the screen's lookup.
        field.setText(text);
        field.onEditorAction(action);
        waitFor(() -> true);
    }

    private Intent started(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        // Takes the next started intent and fails at once if it targets a different screen than
        // expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aUserFoundByPhoneIsAskedAcceptsAndBothListsHoldEachOther() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        server.addPost(b, "一张照片", List.of("seed/splash.png"), System.currentTimeMillis() / 1000);
        logIn(a);
        AddFriendActivity find = start(AddFriendActivity.class);
        // A ten-digit number is rejected with the wrong-number toast before any lookup is made.
        submit(find, R.id.et_zhanghao, "2391234567", EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // A well-formed number that belongs to no one gets the not-found toast from the server.
        submit(find, R.id.et_zhanghao, newPhone(), EditorInfo.IME_ACTION_SEND);
        waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        submit(find, R.id.et_zhanghao, b.mobile, EditorInfo.IME_ACTION_SEND);
        // a profile with one picture of fewer than three
        Intent found = started(UserDetailActivity.class);
        // The profile's pictures travel as intent extras, and `b`'s one uploaded picture arrives
        // as `img1`.
        assertEquals("seed/splash.png", found.getStringExtra("img1"));
        UserDetailActivity stranger = start(UserDetailActivity.class, found);
        assertEquals("小B", text(stranger, R.id.tv_name));
        // The send-message button stays hidden on a stranger's profile; only the add button is
        // used.
        assertEquals(View.INVISIBLE, stranger.findViewById(R.id.btn_send).getVisibility());
        click(stranger.findViewById(R.id.btn_add));
        YanzhengActivity ask = start(YanzhengActivity.class, started(YanzhengActivity.class));
        type(ask, R.id.et_content, "我是小A，一起做任务");
        click(ask.findViewById(R.id.btn_send));
        waitFor(ask::isFinishing);
        // The request is checked on the server side: `b` holds exactly one pending request.
        assertEquals(1, b.friendRequests.size());

        switchTo(b);
        NewFriendActivity requests = start(NewFriendActivity.class);
        waitFor(() -> count(requests) == 1);
        assertEquals("我是小A，一起做任务", rowText(requests, 0, R.id.tv_content));
        // Accepting turns the row's button label into "已添加" once the server answers.
        click(rows(requests).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_accept));
        waitFor(() -> rowText(requests, 0, R.id.btn_accept).equals("已添加"));
        MyFriendActivity bFriends = start(MyFriendActivity.class);
        waitFor(() -> count(bFriends) == 1);
        // Each friend row shows the friend's name in `tvCity`, and both users' lists hold the
        // other.
        assertEquals("小A", rowText(bFriends, 0, R.id.tvCity));

        switchTo(a);
        MyFriendActivity aFriends = start(MyFriendActivity.class);
        waitFor(() -> count(aFriends) == 1);
        assertEquals("小B", rowText(aFriends, 0, R.id.tvCity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUserIsFoundByTheQrCodeOfTheirInviteCard() throws Exception {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        logIn(b);
        MyCodeActivity card = start(MyCodeActivity.class);
        ImageView code = card.findViewById(R.id.iv_code);
        waitFor(() -> code.getDrawable() != null);
        // The card's code bitmap is saved to the cache directory as a PNG, so it can later be
        // handed to the scanner as a picked file.
        File saved = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            ((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        switchTo(a);
        ZxingActivity scanner = start(ZxingActivity.class);
        click(scanner.findViewById(R.id.iv_folder));
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picture that holds no code is picked first. It gives the parse-failed toast and leaves
        // the scanner open.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/replacement/seed/splash.png").getAbsoluteFile())));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        click(scanner.findViewById(R.id.iv_folder));
        pick = nextStarted();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        Intent found = started(UserDetailActivity.class);
        // The decoded code leads to `b`'s profile by mobile number, and the scanner then finishes.
        assertEquals(b.mobile, found.getStringExtra("mobile"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aFriendsProfileSetsARemarkOpensTheChatAndDeletesTheFriend() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "小B", "1");
        server.makeFriends(a, b);
        logIn(a);
        MyFriendActivity friends = start(MyFriendActivity.class);
        waitFor(() -> count(friends) == 1);
        click(rows(friends).findViewHolderForAdapterPosition(0).itemView);
        FriendInfoActivity profile = start(FriendInfoActivity.class, started(FriendInfoActivity.class));
        // Before a remark is set, the label shows the "设置备注" prompt, which the test waits for as
        // the sign that the profile has loaded.
        waitFor(() -> text(profile, R.id.tv_beizhu).equals("设置备注"));

        click(profile.findViewById(R.id.iv_write));
        ModifyBeizhuActivity remark = start(ModifyBeizhuActivity.class, started(ModifyBeizhuActivity.class));
        type(remark, R.id.et_modify, "老同学");
        click(remark.findViewById(R.id.btn_confirm));
        waitFor(remark::isFinishing);
        // The profile updates its label to "备注: " plus the remark once the remark screen finishes.
        assertEquals("备注: 老同学", text(profile, R.id.tv_beizhu));
        // The open friend list also refreshes, and shows the remark in place of the name.
        waitFor(() -> count(friends) == 1 && rowText(friends, 0, R.id.tvCity).equals("老同学"));

        click(profile.findViewById(R.id.btn_send));
        Intent chat = started(ChatDanActivity.class);
        assertEquals(b.id, chat.getStringExtra("aid"));
        // The chat is opened with the friend's id, and the remark serves as the chat's title name.
        assertEquals("老同学", chat.getStringExtra("aname"));

        click(profile.findViewById(R.id.btn_delete));
        // The confirm dialog is the support-library `AlertDialog`, so it is cast to that class to
        // reach its positive button.
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(profile::isFinishing);
        // Deleting removes the friendship on both sides of the server.
        assertFalse(a.friends.contains(b.id) || b.friends.contains(a.id));
        waitFor(() -> count(friends) == 0);
        advance(100);
        // After the clock advances, the list holds no child views either, so the deleted row is
        // gone from the screen as well as from the adapter.
        assertEquals(0, ((RecyclerView) friends.findViewById(R.id.rv)).getChildCount());
    }

    @Test
    public void searchFindsFriendsAndGroupsByName() {
        User a = server.addUser(newPhone(), "secret1", "小A", "1");
        User b = server.addUser(newPhone(), "secret1", "张三", "1");
        server.makeFriends(a, b);
        // The group is built on the server with `b` added as a member and a title set, without
        // going through any screen.
        Group g = server.newGroup(a);
        g.members.add(b.id);
        g.title = "周末群";
        logIn(a);
        SearchActivity search = start(SearchActivity.class);
        // The search text "张" matches the friend "张三" by part of the name. Tapping the result
        // opens that friend's profile.
        submit(search, R.id.et_search, "张", EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(search) == 1);
        assertEquals("张三", rowText(search, 0, R.id.tvCity));
        click(rows(search).findViewHolderForAdapterPosition(0).itemView);
        assertEquals(b.id, started(FriendInfoActivity.class).getStringExtra("aid"));

        submit(search, R.id.et_search, "周末", EditorInfo.IME_ACTION_SEARCH);
        // A group result shows its title with the member count in brackets. That is 2 here, the
        // owner and `b`.
        waitFor(() -> count(search) == 1 && rowText(search, 0, R.id.tvCity).equals("周末群(2)"));
        click(rows(search).findViewHolderForAdapterPosition(0).itemView);
        Intent chat = started(ChatQunActivity.class);
        assertEquals(g.id, chat.getStringExtra("aid"));
        assertEquals("周末群", chat.getStringExtra("title"));

        submit(search, R.id.et_search, "没有的名字", EditorInfo.IME_ACTION_SEARCH);
        // A name that matches nothing gives the no-results toast.
        waitFor(() -> "没有找到相关的好友或群聊".equals(ShadowToast.getTextOfLatestToast()));
    }
}
