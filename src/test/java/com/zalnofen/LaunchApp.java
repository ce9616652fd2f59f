package com.zalnofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnofen.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;
import replacement.User;

/**
 * Starts the app the way a launcher would, against the in-process replacement of its server: the
 * manifest's MAIN/LAUNCHER activity, then each screen it opens in turn. Each one runs for
 * -Dlaunch.seconds (default 3); -Dlaunch.taps=id,id taps those views in order where they show. For
 * each screen it prints the visible view tree and writes a PNG (-Dlaunch.screenshot, default
 * target/launch.png, then target/launch-2.png, ...). -Dlaunch.login=TYPE first registers a new user of
 * that type ("1" a person, "2" a company) in the replacement server and logs them in through the
 * app's log-in screen, so the app starts for a user already logged in.
 *
 * <p>Not part of the normal test run (excluded in the pom); start it with
 * {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    static {
        ReplacementServer.start(); // the replacement of the app's server, in-process
    }

    @Test
    public void launch() throws Exception {
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "3"));
        String png = System.getProperty("launch.screenshot", "target/launch.png");
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("launch.taps", "").split(",")));
        taps.remove("");

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        intent.setClassName(pkg, info.activityInfo.name);
        // the user allows what the app asks for
        String[] wanted = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        String login = System.getProperty("launch.login", "");
        if (!login.isEmpty()) logIn(login, seconds);

        // each screen the app opens is followed, as a user would see it: view tree and PNG
        for (int screen = 1; intent != null; screen++) {
            String name = intent.getComponent().getClassName();
            System.out.println("Launching " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            run(seconds);
            if (!taps.isEmpty()) {
                int id = activity.getResources().getIdentifier(taps.get(0), "id", pkg);
                View target = id == 0 ? null : activity.findViewById(id);
                if (target != null && target.isShown()) {
                    System.out.println("Tapping #" + taps.remove(0));
                    target.performClick();
                    run(seconds);
                }
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("View tree of " + name + ":");
            print(decor, "  ");
            File file = new File(screen == 1 ? png : png.replaceFirst("(\\.png)?$", "-" + screen + ".png"));
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot " + decor.getWidth() + "x" + decor.getHeight() + " -> " + file.getAbsolutePath());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            intent = next != null && next.getComponent() != null && pkg.equals(next.getComponent().getPackageName()) ? next : null;
            controller.pause().stop().destroy();
        }
    }

    /** A new user of that type, logged in through the app's log-in screen; the screen it opens is passed over. */
    private static void logIn(String userType, long seconds) throws InterruptedException {
        User user = ReplacementServer.start().addUser(String.format("137%08d", System.nanoTime() / 1000 % 100000000),
                "secret1", "用户" + userType, userType);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.login_phone)).setText(user.mobile);
        ((EditText) controller.get().findViewById(R.id.login_password)).setText(user.password);
        controller.get().findViewById(R.id.determine).performClick();
        run(seconds);
        controller.pause().stop().destroy();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the log-in's next screen: the launch below starts the app anew
        }
        System.out.println("Logged in as " + user.mobile + " (password " + user.password + ")");
    }

    /** Lets the main looper run for a while, in step with real time. */
    private static void run(long seconds) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
