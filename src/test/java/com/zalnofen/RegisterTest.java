/*
 * Walks registration from the log-in screen's register link: the dialog's btn_geren or btn_qiye
 * picks a person or company form in RegisterActivity, fill() types every field with the SMS code
 * the server recorded for that phone, and submitting leads to LoginActivity with the new phone and
 * password as extras, which logInWith then uses. Persons pick work types in ServiceTypeActivity,
 * whose result is handed back by hand; companies go on to UploadDocumentActivity for the licence
 * before the server holds any user. Other tests check each refused field, the server's refusals
 * and the agreement page.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.activity.RegisterActivity;
import com.zalnofen.activity.ServiceTypeActivity;
import com.zalnofen.activity.UploadDocumentActivity;
import com.zalnofen.activity.WebXieyiActivity;
import com.zalnofen.constant.UrlConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import replacement.User;

/** Registration of person and company accounts, from the log-in screen on. */
public class RegisterTest extends AppTestBase {

    /** From the log-in screen: the register link, then the kind of account in the dialog. */
    private RegisterActivity openRegister(int typeButton) {
        // The register link must open a dialog, and the chosen button must both close it and start
        // RegisterActivity; that started intent is then used to build the screen, since
        // Robolectric records started activities without creating them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_register));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(typeButton));
        assertFalse(dialog.isShowing());
        return Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
    }

    /** Fills the form, asking the server for the SMS code the way the user reads it. */
    private void fill(RegisterActivity activity, String phone, String password) {
        type(activity, R.id.login_name, "测试用户");
        type(activity, R.id.login_phone, phone);
        click(activity.findViewById(R.id.btn_get_code));
        // The code is read only once the server has recorded an SMS for this phone, because the
        // request is answered after the click returns.
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(activity, R.id.login_code, server.lastSmsCode(phone));
        type(activity, R.id.login_password, password);
        type(activity, R.id.login_passwordagain, password);
    }

    private void logInWith(Intent loginIntent, User user) {
        // The intent carries register_phone and register_pwd, so determine is clicked without
        // typing anything; the fields must be filled from those extras for the log-in to succeed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        click(login.findViewById(R.id.determine));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(user.id, pref("userid"));
    }

    @Test
    public void aPersonRegistersWithAWorkIntentionAndLogsIn() {
        RegisterActivity activity = openRegister(R.id.btn_geren);
        assertEquals("个人注册", text(activity, R.id.title_title));
        String phone = newPhone();
        fill(activity, phone, "pass123");
        // the countdown starts once the server's answer is in, a second later it reads 59
        waitFor(() -> {
            // The clock moves 100 ms per check until the countdown reads 59, since it only starts
            // once the answer is in and a single fixed advance could overshoot.
            advance(100);
            return text(activity, R.id.btn_get_code).equals("59");
        });
        type(activity, R.id.et_tuijian, "ABC123");

        click(activity.findViewById(R.id.ll_choose_type));
        Intent choose = nextStarted();
        // The work-type picker is started with type "1" for a person account.
        assertEquals("1", choose.getStringExtra("type"));
        ServiceTypeActivity types = Robolectric.buildActivity(ServiceTypeActivity.class, choose).setup().get();
        RecyclerView list = types.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand at 1000×2000 so that view holders exist for
        // positions 0 and 2; without a layout findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        click(types.findViewById(R.id.btn_complete));
        assertTrue(types.isFinishing());
        // Robolectric does not pass results between activities built this way, so the picker's
        // result is handed to the register screen. Positions 0 and 2 give the two names joined by
        // a comma, and the server later stores the ids "1,3".
        shadowOf(activity).receiveResult(choose, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("软件开发,文案策划", text(activity, R.id.et_service_categoray));

        click(activity.findViewById(R.id.determine));
        Intent login = nextStarted();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, login.getStringExtra("register_phone"));
        assertEquals("pass123", login.getStringExtra("register_pwd"));
        User user = server.userByMobile(phone);
        assertEquals("1", user.userType);
        assertEquals("1,3", user.wanted);
        assertEquals("ABC123", user.invitedBy);
        logInWith(login, user);
    }

    @Test
    public void aCompanyRegistersWithItsLicenceAndLogsIn() throws Exception {
        // Storage permission is granted up front for the company path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegisterActivity activity = openRegister(R.id.btn_qiye);
        assertEquals("企业注册", text(activity, R.id.title_title));
        String phone = newPhone();
        fill(activity, phone, "pass456");
        click(activity.findViewById(R.id.determine));
        Intent next = nextStarted();
        assertEquals(phone, next.getStringExtra("mobile"));
        // Submitting the company form creates no user yet: it only passes the phone on as mobile
        // to the upload screen.
        assertNull(server.userByMobile(phone));

        UploadDocumentActivity upload = Robolectric.buildActivity(UploadDocumentActivity.class, next).setup().get();
        type(upload, R.id.et_projects, "某某科技有限公司");
        type(upload, R.id.et_work_card_number, "91110000123456789X");
        click(upload.findViewById(R.id.iv_upload_three));
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The chooser's answer is supplied as a file URI for an existing PNG, resolved from the
        // working directory.
        File licence = new File("stubs/server/replacement/seed/splash.png");
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence.getAbsoluteFile())));

        click(upload.findViewById(R.id.tv_register));
        Intent login = nextStarted();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        User user = server.userByMobile(phone);
        assertEquals("2", user.userType);
        assertEquals("某某科技有限公司", user.licenseName);
        assertEquals("91110000123456789X", user.licenseNo);
        // The stored licence path, joined to the picture address, must serve a non-empty file.
        try (InputStream in = new URL(UrlConst.PICTURE_ADDRESS + user.license).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        logInWith(login, user);
    }

    @Test
    public void typesChosenBeforeOneWasRemovedStillListTheOthers() {
        // seven flags saved, six types served now
        Intent intent = new Intent(app, ServiceTypeActivity.class).putExtra("type", "1").putExtra("id", new int[]{1, 0, 0, 0, 0, 0, 1});
        ServiceTypeActivity types = Robolectric.buildActivity(ServiceTypeActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) types.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 6);
        click(types.findViewById(R.id.btn_complete));
        assertEquals("1", shadowOf(types).getResultIntent().getStringExtra("chooseIds"));
    }

    @Test
    public void theFormRefusesEachMissingOrBadFieldInTurn() {
        RegisterActivity activity = openRegister(R.id.btn_geren);
        // Each step sets one field by its id name and submits once, and the toast must name the
        // next failing check, which pins the order of checks: name, phone, code, password, repeat,
        // length (five characters fails the 6-12 rule), match, then work intention.
        String[][] steps = {
                {"", "请输入用户名"},
                {"login_name=张三", "请输入正确的手机号码"},
                {"login_phone=13800001234", "请输入验证码"},
                {"login_code=000000", "请设置密码"},
                {"login_password=12345", "请再次输入密码"},
                {"login_passwordagain=12345", "密码要属于6-12位字符"},
                {"login_password=123456", "两次输入密码不一致"},
                {"login_passwordagain=123456", "请选择工作意向"},
        };
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] kv = step[0].split("=");
                type(activity, app.getResources().getIdentifier(kv[0], "id", app.getPackageName()), kv[1]);
            }
            click(activity.findViewById(R.id.determine));
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        ((TextView) activity.findViewById(R.id.et_service_categoray)).setText("软件开发");
        click(activity.findViewById(R.id.rb_agree));
        click(activity.findViewById(R.id.determine));
        assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void theServerRefusesAWrongCodeAndAPhoneAlreadyRegistered() {
        RegisterActivity activity = openRegister(R.id.btn_qiye);
        String phone = newPhone();
        fill(activity, phone, "pass123");
        // The code field is overwritten after the right one was filled, so it is the server that
        // refuses it, not the form.
        type(activity, R.id.login_code, "wrong");
        click(activity.findViewById(R.id.determine));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        User taken = server.addUser(newPhone(), "pass123", "taken", "1");
        type(activity, R.id.login_phone, taken.mobile);
        Button getCode = activity.findViewById(R.id.btn_get_code);
        // The clock is moved 60000 ms so the countdown from the first code request has run out and
        // the button can send again; the server then refuses a phone another user already has.
        advance(60000);
        click(getCode);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void theCompanyFormRefusesEachMissingPart() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built directly with mobile and password extras, skipping the register form.
        Intent intent = new Intent(app, UploadDocumentActivity.class).putExtra("mobile", newPhone()).putExtra("password", "pass123");
        UploadDocumentActivity upload = Robolectric.buildActivity(UploadDocumentActivity.class, intent).setup().get();
        // Each submit stops at the first missing part, in turn name, licence number and licence
        // image; the number "123" passes the local checks.
        click(upload.findViewById(R.id.tv_register));
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_projects, "某某科技有限公司");
        click(upload.findViewById(R.id.tv_register));
        assertEquals("请输入执照号", ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_work_card_number, "123");
        click(upload.findViewById(R.id.tv_register));
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAgreementLinkShowsTheServersPageAndBackClosesIt() throws Exception {
        RegisterActivity activity = openRegister(R.id.btn_geren);
        click(activity.findViewById(R.id.tv_guize));
        Intent intent = nextStarted();
        String url = intent.getStringExtra("url");
        // The agreement URL is the server address with id 16; the page is also fetched over a
        // plain URL connection to check it holds the agreement title.
        assertEquals(UrlConst.SERVER_ADDRESS + "extras/agreement?id=16", url);
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("用户注册协议"));
        }
        WebXieyiActivity web = Robolectric.buildActivity(WebXieyiActivity.class, intent).setup().get();
        assertEquals("用户注册协议", text(web, R.id.title_title));
        // The WebView is the first child of the webview layout; its last loaded URL must be the
        // one passed in the intent.
        WebView webView = (WebView) ((LinearLayout) web.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        click(web.findViewById(R.id.title_back));
        assertTrue(web.isFinishing());
    }
}
