/*
 * Drives the log-in screen through its widgets against the replacement server: a registered user
 * with the right password, a wrong password, input the form refuses on its own, and the weixin
 * link with no client installed. Each test then reads what the app left behind: the next started
 * intent, stored preferences, the latest toast, and the server's record of chat connections and
 * heartbeats for that user.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import replacement.User;

/** Log-in with phone and password, and the chat connection that follows it. */
public class LoginTest extends AppTestBase {

    /**
     * Each call builds and sets up a new LoginActivity, so repeated calls in one test start from
     * an empty form and share no field state; returning the screen lets a caller check whether it
     * finished.
     */
    private LoginActivity typeIn(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        click(activity.findViewById(R.id.determine));
        return activity;
    }

    @Test
    public void logInStoresTheUserOpensTheMainScreenAndConnectsTheChat() {
        User user = server.addUser(newPhone(), "secret1", "小王", "1");
        LoginActivity activity = typeIn(user.mobile, "secret1");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored token and id must be the very values the server issued for this user, and
        // name and type the ones it was added with.
        assertEquals(user.token, pref("user_token"));
        assertEquals(user.id, pref("userid"));
        assertEquals("小王", pref("username"));
        assertEquals("1", pref("user_type"));
        assertEquals("0", pref("paypassword"));

        // The chat connection is waited for first; the heartbeat is only checked after the clock
        // is advanced 6000 ms, since none is expected before that time has passed.
        waitFor(() -> server.chatConnected(user.id));
        advance(6000);
        waitFor(() -> server.heartbeats(user.id) > 0);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        User user = server.addUser(newPhone(), "secret1", "wrong", "1");
        typeIn(user.mobile, "secret2");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log-in stores no token and starts no screen; peek reads the queue of started
        // intents without taking from it.
        assertNull(pref("user_token"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void badInputIsRefusedBeforeAnythingIsSent() {
        // Each toast is read right after its click with no wait, so these refusals happen locally:
        // an empty phone, then a ten-digit number starting with 2, then an empty password. The
        // in-progress toast never appearing shows no request went out.
        typeIn("", "secret1");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        typeIn("2391234567", "secret1");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        typeIn("13912345678", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("登录中..."));
    }

    @Test
    public void weChatLogInWithoutWeChatInstalledSaysSo() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity.findViewById(R.id.tv_weixin));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
