/*
 * Drives the settings screen and the screens it leads to, and checks both what each screen shows
 * and what reaches the user kept by the test server. Each test logs in a numbered user, builds
 * screens through Robolectric, acts by typing and clicking, then waits for saved preferences,
 * toasts or the server's user fields to change. Settings screens built through settings() are
 * recorded so that each is destroyed after the test. The other screens are built directly and are
 * not recorded here.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.zalnofen.activity.BaozhengActivity;
import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.RealNameActivity;
import com.zalnofen.activity.ServiceTypeXiugaiActivity;
import com.zalnofen.activity.SetZhifuPassActivity;
import com.zalnofen.activity.SettingActivity;
import com.zalnofen.activity.XiagaiPasswordActivity;
import com.zalnofen.activity.XiugaiZhifuPassActivity;
import com.zalnofen.activity.ZiliaoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import replacement.User;

/**
 * The settings screen and what it opens: profile, log-out, passwords, merchant data, work
 * intentions; real-name verification and the deposit.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Controllers of every settings screen a test builds, kept until the teardown destroys them.
     */
    private final List<ActivityController<SettingActivity>> screens = new ArrayList<>();

    /**
     * Builds a settings screen through its full start-up and records its controller, so that every
     * screen made here is destroyed after the test.
     */
    private SettingActivity settings() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the settings screens as Android does after they close, so they hear no later token refresh. */
    @After
    public void closeSettings() {
        for (ActivityController<SettingActivity> screen : screens) screen.destroy();
    }

    @Test
    public void theProfileShowsAndEachChangeReachesTheServer() {
        // User "1" shows the job-seeking row and hides the merchant-data row, as the visibility
        // checks expect; account "2", used in a later test, hides the job-seeking row.
        User user = logIn("1");
        SettingActivity settings = settings();
        assertEquals("用户1", text(settings, R.id.name_tv));
        assertEquals("保密", text(settings, R.id.gender_tv));
        assertEquals("设置支付密码", text(settings, R.id.tv_zhifu));
        assertEquals("1.0", text(settings, R.id.tv_version_name));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_qiuzhi).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_ziliao).getVisibility());

        click(settings.findViewById(R.id.ll_name));
        Dialog name = ShadowDialog.getLatestDialog();
        type(name, R.id.et_name, "");
        click(name.findViewById(R.id.determine));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Thirteen characters is one more than the twelve the screen allows, so the length toast
        // appears and no change is made.
        type(name, R.id.et_name, "一二三四五六七八九十一二三");
        click(name.findViewById(R.id.determine));
        assertEquals("昵称不能超过12个字符", ShadowToast.getTextOfLatestToast());
        type(name, R.id.et_name, "新名字");
        click(name.findViewById(R.id.determine));
        // The preference changes only after the server answers, so the test waits on it before
        // checking the user and the label.
        waitFor(() -> "新名字".equals(pref("username")));
        assertEquals("新名字", user.username);
        assertEquals("新名字", text(settings, R.id.name_tv));

        click(settings.findViewById(R.id.ll_gender));
        Dialog gender = ShadowDialog.getLatestDialog();
        // Picking the women option is expected to save gender "2" both locally and on the user,
        // and the label then reads 女.
        click(gender.findViewById(R.id.ll_women));
        click(gender.findViewById(R.id.determine));
        waitFor(() -> "2".equals(pref("gender")));
        assertEquals("2", user.sex);
        assertEquals("女", text(settings, R.id.gender_tv));

        // The listener list is made before the tap, so an event sent while the upload runs is
        // caught.
        List<Intent> avatarChanged = hear("avatarchange");
        click(settings.findViewById(R.id.ll_avatars));
        // The tap starts a chooser whose wrapped intent, in Intent.EXTRA_INTENT, asks for any
        // image type.
        assertEquals("image/*", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        pickImage(settings, R.id.ll_avatars);
        waitFor(() -> !avatarChanged.isEmpty());
        // The stored avatar path starts with the upload folder, and the same path is saved
        // locally.
        assertTrue(user.avatar.startsWith("uploads/"));
        assertEquals(user.avatar, pref("avatar"));

        ((CompoundButton) settings.findViewById(R.id.sb_ios)).setChecked(false);
        // Turning the switch off is expected to save notice "2" both locally and on the user.
        waitFor(() -> "2".equals(pref("notice")));
        assertEquals("2", user.notice);

        click(settings.findViewById(R.id.ll_advices));
        Dialog feedback = ShadowDialog.getLatestDialog();
        // An empty feedback is refused with a toast at once; the thanks toast comes only after the
        // server answers, hence the wait.
        click(feedback.findViewById(R.id.determine));
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feadback, "希望增加夜间模式");
        click(feedback.findViewById(R.id.determine));
        waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingOutWithAnExpiredTokenRefreshesItOnceThenClearsTheUserAndReturnsToLogIn() {
        User user = logIn("1");
        String token = user.token;
        // The token is expired on the server before the screen exists, so the log-out request
        // meets an expired token first.
        server.expireToken(user);
        SettingActivity settings = settings();
        click(settings.findViewById(R.id.logout_bt));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.determine));
        // the refresh also reaches screens that earlier tests left open, which send their requests again
        waitStarted(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("退出成功"));
        assertTrue(settings.isFinishing());
        assertNull(pref("user_token"));
        assertNull(pref("userid"));
        // A new token on the user shows that a refresh happened before the log-out went through.
        assertNotEquals(token, user.token);
        // Exactly two success lines from the log-out callback are expected under the LogUtil tag.
        assertEquals(2, ShadowLog.getLogsForTag("LogUtil").stream().filter(l -> l.msg.startsWith("logout--onSuccess--")).count());
    }

    @Test
    public void passwordsAreChangedAndThePayPasswordIsSetThenChanged() {
        User user = logIn("1");
        SettingActivity settings = settings();
        // The server refuses the wrong old password; retyping only the old field then reuses the
        // new password still in the other two fields.
        XiagaiPasswordActivity login = open(settings, R.id.ll_change_pass, XiagaiPasswordActivity.class);
        type(login, R.id.et_old_password, "wrong1");
        type(login, R.id.et_password, "newpass1");
        type(login, R.id.et_password_again, "newpass1");
        click(login.findViewById(R.id.determine));
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_old_password, "secret1");
        click(login.findViewById(R.id.determine));
        waitFor(login::isFinishing);
        assertEquals("newpass1", user.password);

        SetZhifuPassActivity set = open(settings, R.id.ll_change_zhifu, SetZhifuPassActivity.class);
        // With no pay password set yet, the set screen hides the old-password field.
        assertEquals(View.GONE, set.findViewById(R.id.et_old_password).getVisibility());
        type(set, R.id.et_password, "123456");
        type(set, R.id.et_password_again, "123456");
        click(set.findViewById(R.id.determine));
        waitFor(set::isFinishing);
        // After setting, the preference flag and the row label change, and the same row then opens
        // the change screen instead.
        assertEquals("1", pref("paypassword"));
        assertEquals("修改支付密码", text(settings, R.id.tv_zhifu));

        XiugaiZhifuPassActivity change = open(settings, R.id.ll_change_zhifu, XiugaiZhifuPassActivity.class);
        type(change, R.id.et_old_password, "123456");
        type(change, R.id.et_password, "654321");
        type(change, R.id.et_password_again, "654321");
        click(change.findViewById(R.id.determine));
        waitFor(change::isFinishing);
        assertEquals("654321", user.payPasswordValue);
    }

    @Test
    public void passwordFormsRefuseBadInputBeforeAnythingIsSent() {
        logIn("1");
        // Built directly rather than through settings(), so the teardown here does not destroy it.
        XiagaiPasswordActivity login = Robolectric.buildActivity(XiagaiPasswordActivity.class).setup().get();
        // Each step types one field, written as resource name=value (nothing when empty), taps
        // confirm and expects that toast, so the steps follow the order in which the screen checks
        // its fields. "12345" has five characters, below the 6-12 range; "123456" passes that
        // check but the repeat field is still empty, so the mismatch toast follows.
        String[][] steps = {
                {"", "请输入原密码"},
                {"et_old_password=secret1", "请输入新密码"},
                {"et_password=12345", "密码要属于6-12位字符"},
                {"et_password=123456", "两次输入密码不一致"},
        };
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] kv = step[0].split("=");
                // The field's id is looked up from its resource name, so each step names the field
                // as the layout does.
                type(login, app.getResources().getIdentifier(kv[0], "id", app.getPackageName()), kv[1]);
            }
            click(login.findViewById(R.id.determine));
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        SetZhifuPassActivity pay = Robolectric.buildActivity(SetZhifuPassActivity.class).setup().get();
        // Six characters but not all digits, so the digit rule is the one reported.
        type(pay, R.id.et_password, "12ab56");
        click(pay.findViewById(R.id.determine));
        assertEquals("支付密码为6位数字", ShadowToast.getTextOfLatestToast());
        // Neither screen finished, showing that every refusal kept the form open.
        assertFalse(login.isFinishing() || pay.isFinishing());
    }

    @Test
    public void aCompanyKeepsItsMerchantDataAndAPersonEditsItsWorkIntentions() {
        User company = logIn("2");
        SettingActivity settings = settings();
        // The company account hides the job-seeking row.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_qiuzhi).getVisibility());
        ZiliaoActivity ziliao = open(settings, R.id.ll_ziliao, ZiliaoActivity.class);
        // Nothing is typed yet, so the first check reached is the shop name.
        click(ziliao.findViewById(R.id.determine));
        assertEquals("请输入商户名称", ShadowToast.getTextOfLatestToast());
        type(ziliao, R.id.et_shop_name, "某某小店");
        type(ziliao, R.id.et_shop_mobile, "02012345678");
        type(ziliao, R.id.et_shop_address, "天河路1号");
        click(ziliao.findViewById(R.id.determine));
        waitFor(ziliao::isFinishing);
        assertEquals("某某小店", company.shopName);
        // A fresh screen loads the saved data, so the address appearing there shows the change was
        // kept on the server.
        ZiliaoActivity again = Robolectric.buildActivity(ZiliaoActivity.class).setup().get();
        waitFor(() -> text(again, R.id.et_shop_address).equals("天河路1号"));

        // Logging in as "1" switches to a person account; its intentions are set straight on the
        // server user before the screen loads them.
        User person = logIn("1");
        person.wanted = "1,3";
        ServiceTypeXiugaiActivity types = open(settings(), R.id.ll_qiuzhi, ServiceTypeXiugaiActivity.class);
        RecyclerView list = types.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Rows get view holders only once laid out, so the list is measured and laid out before
        // rows are looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        click(list.findViewHolderForAdapterPosition(3).itemView);
        click(types.findViewById(R.id.btn_complete));
        waitFor(types::isFinishing);
        // The two taps turn "1,3" into "1,4": one intention is dropped and one is added.
        assertEquals("1,4", person.wanted);
    }

    @Test
    public void realNameVerificationSendsNameNumberAndTwoPhotos() {
        User user = logIn("1");
        RealNameActivity activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // Same table of steps as the password form: each step fills one more field and expects the
        // next missing item to be named.
        String[][] steps = {
                {"", "请输入真实姓名"},
                {"et_nickName=张三", "请输入身份证号"},
                {"et_id_number=11010519491231002X", "请上传手持身份证"},
        };
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] kv = step[0].split("=");
                type(activity, app.getResources().getIdentifier(kv[0], "id", app.getPackageName()), kv[1]);
            }
            click(activity.findViewById(R.id.btn_determine));
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        // Only the front photo is picked, so the back photo is the one still reported missing.
        pickImage(activity, R.id.iv_upload_one);
        click(activity.findViewById(R.id.btn_determine));
        assertEquals("请上传身份证背面", ShadowToast.getTextOfLatestToast());
        pickImage(activity, R.id.iv_upload_two);
        List<Intent> verified = hear("realname");
        click(activity.findViewById(R.id.btn_determine));
        waitFor(activity::isFinishing);
        // Exactly one realname event is heard, and the front and back are stored as different
        // values.
        assertEquals(1, verified.size());
        assertEquals("1", pref("is_sm"));
        assertEquals("1", user.isSm);
        assertEquals("11010519491231002X", user.cardId);
        assertNotEquals(user.cardFront, user.cardBack);
    }

    @Test
    public void theDepositIsPaidFromTheBalanceOnlyWhenItCoversIt() {
        User user = logIn("2");
        BaozhengActivity activity = Robolectric.buildActivity(BaozhengActivity.class).setup().get();
        // The fee shows as ¥200.00 once loaded; paying is first refused for a low balance and the
        // bond flag stays "0".
        waitFor(() -> text(activity, R.id.tv_money).equals("¥200.00"));
        click(activity.findViewById(R.id.determine));
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", user.isBond);

        // Setting the server user's balance to 250.00 makes it cover the 200.00 fee.
        user.money = new BigDecimal("250.00");
        List<Intent> paid = hear("bond");
        click(activity.findViewById(R.id.determine));
        waitFor(activity::isFinishing);
        assertEquals(1, paid.size());
        assertEquals("1", pref("is_bond"));
        assertEquals("1", user.isBond);
        // 250.00 minus the 200.00 fee leaves 50.00; BigDecimal.equals also compares scale, so the
        // balance must keep two decimal places.
        assertEquals(new BigDecimal("50.00"), user.money);
    }
}
