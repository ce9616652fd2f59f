package com.zalnofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import replacement.User;

/** Screens opened one after another by two users taking turns on the phone, and their lists. */
public abstract class ScreensTestBase extends AppTestBase {

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private static int places = 0;

    @After
    public void closeScreens() {
        // the answers still on their way reach their screens first, as they would on the phone
        if (!open.isEmpty()) settle();
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
        open.clear();
    }

    /** Another user takes the phone: the screens of the one before are closed, as logging out does. */
    protected void switchTo(User user) {
        closeScreens();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the last user's taps started are gone with them
        }
        logIn(user);
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** Destroys the screens that finished, as the phone does soon after. */
    protected void closeFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                open.remove(c);
            }
        }
    }

    /** The screen that a tap starts, started (passing over others that earlier answers started). */
    protected <T extends Activity> T opened(Class<T> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
                if (found[0] != null) return true;
            }
            return false;
        });
        return start(screen, found[0]);
    }

    protected static RecyclerView rows(View list) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        return rv;
    }

    protected static View row(View list, int position) {
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    protected static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void views(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** A drag on the list's frame: down (dy > 0) at its top refreshes, up at its end loads more. */
    protected static void drag(View refresh, int dy) {
        long t = SystemClock.uptimeMillis();
        int from = dy > 0 ? 20 : 300;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, from + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, from + dy, 0));
    }

    /** A load-more that fails as on a dropped network, then the next one, which asks for that page again. */
    protected static void loadMoreAfterAFailure(View refresh, String path) {
        server.failNext(path);
        drag(refresh, -250);
        settle();
        drag(refresh, -250);
    }

    /** The view of the screen's fragment at that index. */
    protected static View fragment(Activity screen, int index) {
        List<Fragment> fragments = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
        return index < fragments.size() ? fragments.get(index).getView() : null;
    }

    /** A place of each test's own, a degree away from the others', so that the lists near it hold only its posts. */
    protected static synchronized double[] place() {
        return new double[]{100 + places++, 30};
    }


    /** Lets the answers to requests already sent arrive (the lists load each change anew, and answers may cross). */
    protected static void settle() {
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** A buyer with money, a pay password and a default delivery address. */
    protected static User buyer() {
        User b = server.addUser(newPhone(), "secret1", "买家", "1");
        b.payPassword = "1";
        b.payPasswordValue = "123456";
        server.moveMoney(b, new BigDecimal("500"), "充值", "recharge");
        JsonObject address = new JsonObject();
        address.addProperty("id", "1");
        address.addProperty("username", "买家");
        address.addProperty("mobile", b.mobile);
        address.addProperty("province", "广东省");
        address.addProperty("city", "深圳市");
        address.addProperty("area", "南山区");
        address.addProperty("address", "科技园1栋");
        address.addProperty("is_default", "1");
        synchronized (server) {
            b.addresses.add(address);
        }
        return b;
    }
}
