/*
 * Drives WelcomeActivity under Robolectric and checks where it routes. A first launch goes to
 * GuideActivity, a launch with the version marker already stored goes to MainActivity, and a
 * failed splash request goes to SplashActivity. Other tests cover the stored-token refresh and the
 * location-permission help dialog. Each test builds the activity, advances time or waits on a
 * condition, then reads the next started intent or the stored preferences. Tests that point a
 * UrlConst address at an unreachable or non-JSON URL restore it in a finally block, because those
 * fields are static and every later test reads them.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import android.support.v4.view.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.zalnofen.activity.GuideActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.activity.SplashActivity;
import com.zalnofen.activity.WelcomeActivity;
import com.zalnofen.constant.UrlConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import replacement.User;

/** The app's start: WelcomeActivity routing on to the guide, the splash page or the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheServersGuideThenTheMainScreen() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Nothing has been started right after setup; the routing only shows up once the clock is
        // advanced by 1500.
        advance(1500);
        Intent guide = nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide gets its image list as a serializable extra. Its size must match the server
        // seed's guide_images array, and the same size must reach the pager's adapter below.
        ArrayList<String> imgs = (ArrayList<String>) guide.getSerializableExtra("imgs");
        assertEquals(server.seed().getAsJsonArray("guide_images").size(), imgs.size());
        // Routing to the guide also stores "0" under the "1.0" key. The next test presets exactly
        // this value to skip the guide.
        assertEquals("0", app.getSharedPreferences("1.0", 0).getString("1.0", null));

        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        assertEquals(imgs.size(), ((ViewPager) activity.findViewById(R.id.vp_guide)).getAdapter().getCount());
        click(activity.findViewById(R.id.btn_enter));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aVersionAlreadySeenOpensTheMainScreenWithItsTabBar() {
        // Storing the same key and value that a first launch writes makes WelcomeActivity route
        // straight to MainActivity.
        app.getSharedPreferences("1.0", 0).edit().putString("1.0", "0").commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        advance(1500);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(activity.findViewById(R.id.rg_tab).isShown());
    }

    @Test
    public void aNetworkErrorOnTheFirstLaunchOpensTheSplashPage() {
        String splash = UrlConst.splash;
        // Port 1 on the loopback address refuses the connection, so the splash request ends in a
        // network error and the started SplashActivity carries no url extra.
        UrlConst.splash = "http://127.0.0.1:1/api/extras/getbanner_new";
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            advance(1500);
            Intent intent = nextStarted();
            assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
            assertNull(intent.getStringExtra("url"));
        } finally {
            UrlConst.splash = splash;
        }
        // SplashActivity built without that extra still moves on to MainActivity once 2000 has
        // passed.
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aStoredTokenIsRefreshedAndNamesThePushAlias() {
        // A fixed ANDROID_ID lets the test check that the push alias is set to exactly this device
        // id after the refresh.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        User user = server.addUser(newPhone(), "123456", "refresh", "1");
        String old = server.newToken(user);
        setPref("user_token", old);
        setPref("userid", user.id);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The wait ends when the refresh answer has replaced the old token. The stored value must
        // then equal the user's current token on the server.
        waitFor(() -> !old.equals(pref("user_token")));
        assertEquals(user.token, pref("user_token"));
        assertEquals("device-1", JPushInterface.getAlias());
        advance(1000);
        assertNotNull(nextStarted());
    }

    @Test
    public void aTokenTheServerRefusesSignsTheUserOut() {
        setPref("user_token", "no-such-token");
        setPref("userid", "7");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // A token the server refuses clears both userid and user_token, and routing still goes on
        // after 1000.
        waitFor(() -> pref("userid") == null);
        assertNull(pref("user_token"));
        advance(1000);
        assertNotNull(nextStarted());
    }

    @Test
    public void aNetworkErrorOnTheRefreshKeepsTheToken() {
        String refresh = UrlConst.Refresh_token;
        // With the refresh address unreachable, the stored token is left as it was and a screen is
        // still started.
        UrlConst.Refresh_token = "http://127.0.0.1:1/api/member/tokenRefresh";
        try {
            setPref("user_token", "kept-token");
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            advance(1000);
            assertNotNull(nextStarted());
            assertEquals("kept-token", pref("user_token"));
        } finally {
            UrlConst.Refresh_token = refresh;
        }
    }

    @Test
    public void answersThatCannotBeReadRouteOnAndKeepTheToken() {
        String refresh = UrlConst.Refresh_token;
        String splash = UrlConst.splash;
        UrlConst.Refresh_token = UrlConst.splash = UrlConst.SERVER_ADDRESS + "extras/agreement?id=16"; // a page, not JSON
        try {
            setPref("user_token", "kept-token");
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // Routing still reaches SplashActivity although neither answer parses, and the stored
            // token survives.
            waitStarted(SplashActivity.class);
            assertEquals("kept-token", pref("user_token"));
        } finally {
            UrlConst.Refresh_token = refresh;
            UrlConst.splash = splash;
        }
    }

    @Test
    public void aDeniedLocationShowsTheHelpDialogWhoseQuitRoutesOn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The denied permission makes WelcomeActivity request it, which Robolectric records as a
        // started intent with the request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // The result is handed in by hand with request code 200. A denial shows an AlertDialog
        // whose positive button carries the settings label.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.settings), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The negative button dismisses the help dialog, and after 1500 the next started screen is
        // no longer WelcomeActivity.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        advance(1500);
        assertNotEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
