package com.zalnofen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.MainActivity;

import org.junit.Before;
import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;
import replacement.User;

/** Runs the app under Robolectric against the in-process replacement of its server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final ReplacementServer server = ReplacementServer.start();
    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the main looper run (and real time pass, for the network) until done, at most 10 s. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a view and lets the main looper run what the tap posted. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next screen the app starts and returns its intent. */
    protected Intent nextStarted() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app has started that screen, passing over the others it started meanwhile. */
    protected void waitStarted(Class<? extends Activity> screen) {
        waitFor(() -> {
            advance(100);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) return true;
            }
            return false;
        });
    }

    protected String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    protected void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Local broadcasts of one action that the app sends from now on. */
    protected List<Intent> hear(String action) {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    /** Opens the screen that a tap starts. */
    protected <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from.findViewById(id));
        Intent intent = nextStarted();
        Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a view that starts the picture picker and hands back one image. */
    protected void pickImage(Activity activity, int id) {
        click(activity.findViewById(id));
        Intent picker = nextStarted();
        File image = new File("stubs/server/replacement/seed/splash.png").getAbsoluteFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Hands the picker that a tap started these seed images, chosen together. */
    protected static void pickImages(Activity activity, Intent picker, String... seedImages) {
        ClipData chosen = null;
        for (String name : seedImages) {
            Uri image = Uri.fromFile(new File("stubs/server/replacement/seed/" + name).getAbsoluteFile());
            if (chosen == null) chosen = ClipData.newRawUri("", image);
            else chosen.addItem(new ClipData.Item(image));
        }
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Deletes the picker's copy of the second picture chosen, so that its upload fails. */
    protected void loseSecondPickedCopy() {
        for (File copy : new File(app.getExternalCacheDir(), "picture_cache").listFiles()) {
            if (copy.getName().contains("_1_")) copy.delete();
        }
    }

    /** A new user of that type, logged in through the log-in screen. */
    protected User logIn(String userType) {
        User user = server.addUser(newPhone(), "secret1", "用户" + userType, userType);
        logIn(user);
        return user;
    }

    /** Logs the user in through the log-in screen; the app's chat connection then is theirs. */
    protected void logIn(User user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(user.mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(user.password);
        click(login.findViewById(R.id.determine));
        Assert.assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> server.chatConnected(user.id));
    }

    private static int phones = 0;

    /** A mobile number no other test has used. */
    protected static synchronized String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
    }

    /** Keeps every thread of the app's executor (20) busy until the latch opens; what the app queues meanwhile runs after. */
    protected static CountDownLatch holdExecutor() {
        CountDownLatch gate = new CountDownLatch(1);
        for (int i = 0; i < 20; i++) {
            BaseApplication.getApp().getExecutorService().execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return gate;
    }

    /** Another phone: a bare chat connection of that user, sending frames as the app does. */
    protected static void fromOtherPhone(User from, String... frames) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", server.chatPort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            List<String> all = new ArrayList<>();
            all.add("{\"user_id\":\"" + from.id + "\",\"cmd\":\"\"}");
            for (String f : frames) all.add(f);
            for (String f : all) {
                byte[] body = f.getBytes(StandardCharsets.UTF_8);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
