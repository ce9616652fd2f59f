/*
 * Sends the broadcast the push library sends when a notification is opened, addressed to this
 * app's package and category, and reads which screen the app's receiver starts. With an empty
 * extra it must start MainActivity with the alert text carried along; with a JSON extra about a
 * post it must start WorkDetailActivity, mapping id, user_id and category_id to the fid, id and
 * tag extras.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnofen.activity.MainActivity;

import org.junit.Test;

/** A notification opened from the push service reaches MyReceiver, which opens the right screen. */
public class PushTest extends AppTestBase {

    private Intent opened(String extra) {
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.zalnofen").setPackage("com.zalnofen");
        intent.putExtra("cn.jpush.android.ALERT", "您有新的订单");
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(intent);
        return nextStarted();
    }

    @Test
    public void aPlainNotificationOpensTheMainScreenWithItsExtras() {
        Intent main = opened("");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("您有新的订单", main.getStringExtra("cn.jpush.android.ALERT"));
    }

    @Test
    public void aNotificationAboutAPostOpensThatPost() {
        Intent work = opened("{\"id\":\"12\",\"user_id\":\"3\",\"category_id\":\"1\"}");
        assertEquals("com.zalnofen.activity.WorkDetailActivity", work.getComponent().getClassName());
        assertEquals("12", work.getStringExtra("fid"));
        assertEquals("3", work.getStringExtra("id"));
        assertEquals("1", work.getStringExtra("tag"));
    }
}
