/*
 * Drives the delivery-address screens end to end against the replacement server. addAddress fills
 * AddAddressActivity's fields, taps until the region dialog shows, turns its wheels with pick,
 * saves and waits for the screen to finish. rows waits for the list adapter to reach a count and
 * lays the RecyclerView out so that its view holders exist. The first test checks the server's
 * User records after each action. The second walks the save validation, one refusal toast per
 * step, in a fixed order.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalnofen.activity.AddAddressActivity;
import com.zalnofen.activity.AddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import replacement.User;

/** Delivery addresses: add with the city picker, list, make default, delete, pick one for an order. */
public class AddressTest extends AppTestBase {

    /**
     * Collects, depth first and in child order, every view in the tree that is an instance of
     * type, the root included; pick maps its positions onto the wheels in this order.
     */
    private static void views(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** Turns the picker's wheels to these positions, as a user scrolls them, and confirms. */
    private void pick(Dialog picker, int... positions) {
        List<View> wheels = new ArrayList<>();
        views(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < positions.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.get(i);
            // setValue does not notify the change listener, so the dialog's own listener is called
            // by hand with the old and new value, as a scroll would. A dialog that refills later
            // wheels from this choice thus does so before the next wheel is set.
            int old = wheel.getValue();
            wheel.setValue(positions[i]);
            NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
            if (listener != null) listener.onValueChange(wheel, old, positions[i]);
        }
        List<View> texts = new ArrayList<>();
        views(picker.getWindow().getDecorView(), TextView.class, texts);
        // Every TextView carrying the confirm label is clicked, so the dialog is confirmed once
        // the wheels are set.
        for (View t : texts) if ("确定".equals(((TextView) t).getText().toString())) click(t);
    }

    private AddAddressActivity openAdd(AddressActivity list) {
        return open(list, R.id.btn_add, AddAddressActivity.class);
    }

    /**
     * place holds one wheel position per column; the postal code and street line are fixed, so
     * only name, mobile and region differ between calls.
     */
    private void addAddress(AddressActivity list, String name, String mobile, int... place) {
        AddAddressActivity add = openAdd(list);
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, mobile);
        type(add, R.id.et_youbian, "518000");
        type(add, R.id.et_address, "科技园1栋");
        // The tap is repeated on each poll until a dialog is showing, so a tap that opens nothing
        // yet is tried again within the 10 s limit.
        waitFor(() -> {
            click(add.findViewById(R.id.rl_address));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick(ShadowDialog.getLatestDialog(), place);
        click(add.findViewById(R.id.tv_save));
        // Saving goes through the network; the screen finishing is taken as the save having
        // succeeded.
        waitFor(add::isFinishing);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows never laid out, so after the count
     * matches the list is measured and given a 1000 by 2000 box.
     */
    private RecyclerView rows(AddressActivity list, int count) {
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    @Test
    public void addressesAreAddedListedMadeDefaultDeletedAndPicked() {
        User user = logIn("1");
        // With tag "0" the list is for managing addresses; the screen built later with tag "1"
        // instead returns the tapped address as its result.
        ActivityController<AddressActivity> manage = Robolectric.buildActivity(AddressActivity.class,
                new Intent(app, AddressActivity.class).putExtra("tag", "0")).setup();
        // Positions 0,0,1 give the region 北京市北京市朝阳区 checked below; positions 1,1,1 give area id
        // 440305 and, later, 广东省深圳市南山区.
        addAddress(manage.get(), "李雷", "13800000001", 0, 0, 1);
        addAddress(manage.get(), "韩梅梅", "13800000002", 1, 1, 1);
        assertEquals("北京市北京市朝阳区", user.addresses.get(0).get("province").getAsString()
                + user.addresses.get(0).get("city").getAsString() + user.addresses.get(0).get("area").getAsString());
        assertEquals("440305", user.addresses.get(1).get("area_id").getAsString());

        // Pausing and resuming lets the list reload from the server, and rows then waits until
        // both saved addresses are shown.
        manage.pause().resume();
        RecyclerView rv = rows(manage.get(), 2);
        click(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_default));
        waitFor(() -> user.addresses.get(1).get("is_default").getAsString().equals("1"));
        // Making the second address the default clears the flag on the first, so at most one is
        // "1".
        assertEquals("0", user.addresses.get(0).get("is_default").getAsString());
        // rows is called again so the rows are laid out afresh before the first row (李雷) is
        // deleted, leaving only 韩梅梅.
        click(rows(manage.get(), 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete));
        waitFor(() -> user.addresses.size() == 1);

        AddressActivity picker = Robolectric.buildActivity(AddressActivity.class,
                new Intent(app, AddressActivity.class).putExtra("tag", "1")).setup().get();
        // In picking mode a row tap sets result code 1 and an intent whose address joins province,
        // city, area and street: 广东省深圳市南山区 plus 科技园1栋.
        click(rows(picker, 1).findViewHolderForAdapterPosition(0).itemView);
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("韩梅梅", chosen.getStringExtra("username"));
        assertEquals("13800000002", chosen.getStringExtra("mobile"));
        assertEquals("广东省深圳市南山区科技园1栋", chosen.getStringExtra("address"));
    }

    @Test
    public void aNewAddressRefusesEachMissingOrBadFieldInTurn() {
        logIn("1");
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Each step fills one more field and expects the toast of the next check, so the order of
        // the rows is the order the screen validates in; a field id is written as name=value and
        // resolved through getIdentifier.
        String[][] steps = {
                {"", "请输入收货人姓名"},
                {"et_name=李雷", "请输入手机号码"},
                {"et_phone=2380000000", "请输入正确的手机号码"},
                {"et_phone=13800000001", "请输入邮编"},
                {"et_youbian=5180", "请填写邮编正确的格式"},
                {"et_youbian=518000", "请选择省市区"},
        };
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] kv = step[0].split("=");
                type(add, app.getResources().getIdentifier(kv[0], "id", app.getPackageName()), kv[1]);
            }
            click(add.findViewById(R.id.tv_save));
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> {
            click(add.findViewById(R.id.rl_address));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick(ShadowDialog.getLatestDialog(), 1, 0, 1);
        // Positions 1,0,1 give 广东省广州市天河区, shown in et_city before the save is retried.
        assertEquals("广东省广州市天河区", text(add, R.id.et_city));
        click(add.findViewById(R.id.tv_save));
        // The region is checked before the street line, which is still empty here.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());

        // A single tap is used here, after the picker has already opened once in this test.
        click(add.findViewById(R.id.rl_address));
        pick(ShadowDialog.getLatestDialog(), 1, 2, 0); // a city with no areas
        // Without an area the text shows only province and city, and the save below still
        // succeeds.
        assertEquals("广东省东莞市", text(add, R.id.et_city));
        type(add, R.id.et_address, "东城街道1号");
        click(add.findViewById(R.id.tv_save));
        waitFor(add::isFinishing);
    }
}
