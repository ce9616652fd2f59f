/*
 * Robolectric tests that drive the app's work-post screens against a `server` object the tests
 * seed and inspect directly. Each test adds users and posts through `server` and logs a user in.
 * It then starts screens, taps views, and waits for a toast, a list count or a field value to
 * match. `work` builds paid posts at an offset east of a place. `pick` and `choose` turn the
 * `NumberPicker` wheels of the latest dialog, and `star` taps a rating child. The tests edit posts
 * held by `server` only inside `synchronized (server)`, and several steps depend on toasts and
 * started intents left behind by earlier steps.
 */
package com.zalnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.activity.FabuActivity;
import com.zalnofen.activity.FabuInfoActivity;
import com.zalnofen.activity.FabuMoneyActivity;
import com.zalnofen.activity.FabuZhifuActivity;
import com.zalnofen.activity.LocationActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.activity.MyFabuActivity;
import com.zalnofen.activity.MyInfoActivity;
import com.zalnofen.activity.MyMessageActivity;
import com.zalnofen.activity.MyWorkActivity;
import com.zalnofen.activity.MyfabuworkckActivity;
import com.zalnofen.activity.NoticeActivity;
import com.zalnofen.activity.WorkDetailActivity;
import com.zalnofen.activity.WorkPingLunActivity;
import com.zalnofen.activity.WorkSearchActivity;
import com.zalnofen.activity.ZhifuSuccessActivity;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.fragment.MyFabuWorkFragment;
import com.zalnofen.fragment.MyInfoFragment;
import com.zalnofen.fragment.ShortFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import replacement.Post;
import replacement.User;

/** Work posts: the lists, publishing, the detail, a work from choice to reviews, one's own lists. */
public class WorkTest extends ScreensTestBase {

    /** A published work of the poster, east of the place by that many degrees. */
    static Post work(User poster, String workType, String category, String title, double[] place, double east) {
        // Every post gets the same content pattern, address, duration, price and pay range, and
        // `paid` is set to true. Only the poster, type, category, title and position vary. The
        // returned post is whatever `addForumPost` gives back, and the tests read its `id` from
        // it.
        Post p = new Post();
        p.userId = poster.id;
        p.forum = "1";
        p.workType = workType;
        p.categoryId = category;
        p.title = title;
        p.content = title + "，详见电话";
        p.mobile = poster.mobile;
        p.address = "科技园";
        // Only the longitude moves, so posts are ranked by how far east they lie. For example,
        // `east` = 0.001 * 3 puts a post 0.003 degrees from the place, and 0.1 puts it much
        // farther off.
        p.lng = String.valueOf(place[0] + east);
        p.lat = String.valueOf(place[1]);
        p.meetTime = "3天";
        p.price = "200";
        p.salaryOne = "3000";
        p.salaryTwo = "5000";
        p.paid = true;
        return server.addForumPost(p);
    }

    /** Turns the latest picker's wheels to these positions and taps its button with that text. */
    private static void pick(String confirm, int... positions) {
        // Wheels and texts are gathered from the dialog's decor view in the order `views` finds
        // them. `positions[i]` goes to the i-th wheel, so there must be no more positions than
        // wheels.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> wheels = new ArrayList<>();
        views(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < positions.length; i++) ((NumberPicker) wheels.get(i)).setValue(positions[i]);
        List<View> texts = new ArrayList<>();
        views(picker.getWindow().getDecorView(), TextView.class, texts);
        // Every `TextView` whose text equals `confirm` gets a tap, not only the first one.
        for (View t : texts) if (confirm.equals(((TextView) t).getText().toString())) click(t);
    }

    @Test
    public void aWorkerApplysOnceAndContactsThePosterWhoseOwnPostIsGreyed() {
        // The poster is created with the last argument "2", and the detail later shows "企业" and
        // the `shopName` set on the next line.
        User poster = server.addUser(newPhone(), "secret1", "老板", "2");
        poster.shopName = "好运搬家公司";
        // `workType` "2" with category "1". The same post is opened twice below, with `tag` "2"
        // and then with `tag` "1".
        String fid = work(poster, "2", "1", "长期司机", place(), 0).id;
        User worker = logIn("1");
        Intent detail = new Intent(app, WorkDetailActivity.class).putExtra("fid", fid).putExtra("tag", "2").putExtra("id", poster.id);
        WorkDetailActivity screen = start(WorkDetailActivity.class, detail);
        waitFor(() -> screen.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
        assertEquals("长期司机", text(screen, R.id.tv_title));
        assertEquals("企业", text(screen, R.id.tv_qiye));
        assertEquals("好运搬家公司", text(screen, R.id.tv_gsname));
        // The post is new, so this opening is counted as its first view.
        assertEquals("浏览: 1", text(screen, R.id.tv_liulan));

        // The apply button is only tapped on the screen opened with `tag` "1".
        Intent shortWork = new Intent(app, WorkDetailActivity.class).putExtra("fid", fid).putExtra("tag", "1").putExtra("id", poster.id);
        WorkDetailActivity apply = start(WorkDetailActivity.class, shortWork);
        waitFor(() -> apply.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
        click(apply.findViewById(R.id.tv_shenqin));
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap by the same worker gives the already-applied toast, so the server keeps a
        // single application per worker.
        click(apply.findViewById(R.id.tv_shenqin));
        waitFor(() -> "您已申请过该工作".equals(ShadowToast.getTextOfLatestToast()));

        click(apply.findViewById(R.id.ll_lianxi));
        // `nextStarted` gives the intent the contact tap started. Its extras carry the poster as
        // `aid`, the post as `goods_id`, and "2" as `type_style`.
        Intent chat = nextStarted();
        assertEquals(ChatShopActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(poster.id, chat.getStringExtra("aid"));
        assertEquals(fid, chat.getStringExtra("goods_id"));
        assertEquals("2", chat.getStringExtra("type_style"));
        click(apply.findViewById(R.id.iv_user));
        FabuInfoActivity profile = opened(FabuInfoActivity.class);
        waitFor(() -> text(profile, R.id.tv_name).equals("老板"));

        // another worker comes after the poster chose: the server refuses
        User late = server.addUser(newPhone(), "secret1", "晚到", "1");
        // This assumes post ids are 1-based positions in `forumPosts()`: `fid` "1" maps to index
        // 0. Setting `worker` directly makes the post look already chosen, which is why the late
        // applicant's tap is refused.
        synchronized (server) {
            server.forumPosts().get(Integer.parseInt(fid) - 1).worker = worker.id;
        }
        switchTo(late);
        WorkDetailActivity second = start(WorkDetailActivity.class, shortWork);
        waitFor(() -> second.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
        click(second.findViewById(R.id.tv_shenqin));
        waitFor(() -> "该工作已有人接单".equals(ShadowToast.getTextOfLatestToast()));

        // the poster's own post: its actions do nothing
        switchTo(poster);
        WorkDetailActivity own = start(WorkDetailActivity.class, shortWork);
        waitFor(() -> own.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
        // The toast from before is kept so the check can show that neither tap on the poster's own
        // post raised a new one.
        String before = ShadowToast.getTextOfLatestToast();
        click(own.findViewById(R.id.tv_shenqin));
        click(own.findViewById(R.id.ll_lianxi));
        advance(500);
        assertEquals(before, ShadowToast.getTextOfLatestToast());
        // For this to be null, no earlier started intent may still be queued. Those intents were
        // taken by `nextStarted` and `opened` above.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    private static void star(Activity screen, int stars) {
        // `stars` counts from 1 over the children of `R.id.star`: 5 taps child 4, and 4 taps child
        // 3.
        click(((ViewGroup) screen.findViewById(R.id.star)).getChildAt(stars - 1));
    }

    @Test
    public void thePosterChoosesAndPaysTheWorkerWhoCompletesAndBothReview() {
        User poster = server.addUser(newPhone(), "secret1", "老板", "2");
        // The poster gets a pay password, "123456", which the balance payment below asks for.
        // `moveMoney` gives the poster a starting balance of 500.
        poster.payPassword = "1";
        poster.payPasswordValue = "123456";
        server.moveMoney(poster, new BigDecimal("500"), "充值", "recharge");
        User worker = server.addUser(newPhone(), "secret1", "小工", "1");
        Post post = work(poster, "1", "1", "搬家一天", place(), 0);
        synchronized (server) {
            // The worker is put in the applicants map under the lock, before any screen loads the
            // post.
            post.applicants.put(worker.id, 1L);
        }
        logIn(poster);
        MyFabuActivity mine = start(MyFabuActivity.class, new Intent(app, MyFabuActivity.class));
        waitFor(() -> count(mine.findViewById(R.id.rv)) == 1);
        // The post has an applicant but no chosen worker yet, so its status reads "招募中".
        assertEquals("招募中", field(row(mine.findViewById(R.id.rv), 0), R.id.tv_status));
        click(row(mine.findViewById(R.id.rv), 0));
        MyfabuworkckActivity applicants = opened(MyfabuworkckActivity.class);
        waitFor(() -> count(applicants.findViewById(R.id.rv)) == 1);
        assertEquals("小工", field(row(applicants.findViewById(R.id.rv), 0), R.id.tv_name));
        // Choosing needs both the row's `btn_xuan` and the `determine` button of the confirm
        // dialog it opens.
        click(row(applicants.findViewById(R.id.rv), 0).findViewById(R.id.btn_xuan));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.determine));
        waitFor(() -> "选择成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list is reopened with `fid` and `y_money` extras. On its row, `btn_zhifur` leads to
        // payment at this point.
        MyfabuworkckActivity chosen = start(MyfabuworkckActivity.class, new Intent(app, MyfabuworkckActivity.class).putExtra("fid", post.id).putExtra("y_money", "200"));
        waitFor(() -> count(chosen.findViewById(R.id.rv)) == 1);
        click(row(chosen.findViewById(R.id.rv), 0).findViewById(R.id.btn_zhifur));
        FabuZhifuActivity pay = opened(FabuZhifuActivity.class);
        click(pay.findViewById(R.id.iv_yue));
        click(pay.findViewById(R.id.btn_determine));
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitFor(pay::isFinishing);
        assertEquals(ZhifuSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The amounts are traced as 500 − 200 = 300 for the poster and 0 + 200 = 200 for the
        // worker. `setScale(2)` is needed because `BigDecimal.equals` also compares scale, so 300
        // would not equal 300.00.
        assertEquals(new BigDecimal("300.00"), poster.money.setScale(2));
        assertEquals(new BigDecimal("200.00"), worker.money.setScale(2));

        // the worker marks it done and reviews the poster
        switchTo(worker);
        MyWorkActivity works = start(MyWorkActivity.class, new Intent(app, MyWorkActivity.class));
        waitFor(() -> count(works.findViewById(R.id.rv)) == 1);
        // After payment, the worker's row reads "进行中". Finishing takes `btn_wangong` and then the
        // dialog's `determine`.
        assertEquals("进行中", field(row(works.findViewById(R.id.rv), 0), R.id.tv_jindu));
        click(row(works.findViewById(R.id.rv), 0).findViewById(R.id.btn_wangong));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.determine));
        waitFor(() -> "已完工".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen is started so the row is reloaded, and the wait lasts until its status
        // has changed to "已完成".
        MyWorkActivity again = start(MyWorkActivity.class, new Intent(app, MyWorkActivity.class));
        waitFor(() -> count(again.findViewById(R.id.rv)) == 1 && field(row(again.findViewById(R.id.rv), 0), R.id.tv_jindu).equals("已完成"));
        click(row(again.findViewById(R.id.rv), 0).findViewById(R.id.btn_comment));
        WorkPingLunActivity review = opened(WorkPingLunActivity.class);
        // The tip on the worker's review screen names the poster as the one being reviewed.
        assertEquals("评论发布者", text(review, R.id.tv_tip));
        star(review, 5);
        type(review, R.id.et_pinglun, "老板爽快");
        click(review.findViewById(R.id.btn_login));
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));

        // the poster reviews the worker; the reviews show
        switchTo(poster);
        // Once the work is done, the same `btn_zhifur` on the poster's reopened list opens the
        // review screen instead of payment.
        MyfabuworkckActivity done = start(MyfabuworkckActivity.class, new Intent(app, MyfabuworkckActivity.class).putExtra("fid", post.id).putExtra("y_money", "200"));
        waitFor(() -> count(done.findViewById(R.id.rv)) == 1);
        click(row(done.findViewById(R.id.rv), 0).findViewById(R.id.btn_zhifur));
        WorkPingLunActivity back = opened(WorkPingLunActivity.class);
        star(back, 4);
        type(back, R.id.et_pinglun, "干活麻利");
        click(back.findViewById(R.id.btn_login));
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));

        // Opened with `fid` and `work_type` "1", this screen lists the review the poster wrote.
        // `tv_dan` counts the poster's one post.
        MyMessageActivity written = start(MyMessageActivity.class, new Intent(app, MyMessageActivity.class).putExtra("fid", post.id).putExtra("work_type", "1"));
        waitFor(() -> count(written.findViewById(R.id.rv)) == 1);
        assertEquals("干活麻利", field(row(written.findViewById(R.id.rv), 0), R.id.tv_content));
        assertEquals("发布1单", text(written, R.id.tv_dan));
        // the poster's profile: the review received for the work shows in the works tab
        MyInfoActivity profile = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));
        // The profile's first fragment may not exist yet, so it is null-checked before its list is
        // counted. Its one row is the review the worker left for the poster.
        waitFor(() -> fragment(profile, 0) != null && count(fragment(profile, 0).findViewById(R.id.rv)) == 1);
        assertEquals("老板爽快", field(row(fragment(profile, 0).findViewById(R.id.rv), 0), R.id.tv_content));
    }

    @Test
    public void theWorkListsFilterAndPageAndOpenTheDetail() {
        // The setup is eleven category-1 short works at 0.001-degree steps (搬家0 at 0, 搬家10 at
        // 0.010), plus 设计海报 in category 2 at 0.0105, 远处的活 at 0.1, and 长期司机 with `workType` "2".
        double[] here = place();
        User poster = server.addUser(newPhone(), "secret1", "老板", "2");
        for (int i = 0; i < 11; i++) work(poster, "1", "1", "搬家" + i, here, 0.001 * i);
        work(poster, "1", "2", "设计海报", here, 0.0105);
        work(poster, "1", "1", "远处的活", here, 0.1);
        work(poster, "2", "1", "长期司机", here, 0);
        logIn("1");
        // The location is posted sticky and before the screen starts, so the list, which only
        // registers later, still receives it.
        EventBus.getDefault().postSticky(new LocationMessage(100, String.valueOf(here[0]), String.valueOf(here[1])));
        ActivityController<MainActivity> main = controller(MainActivity.class, new Intent(app, MainActivity.class));
        View list = main.get().findViewById(R.id.recyclerView);
        // The first page holds ten rows, nearest first, so row 0 is 搬家0 at offset 0.
        waitFor(() -> count(list) == 10 && field(row(list, 0), R.id.tv_title).equals("搬家0"));
        // the list loads twice as it starts (the location, then the resume): both answers are in
        settle();
        // A negative drag loads more. The second page adds 搬家10 (0.010) and 设计海报 (0.0105), giving
        // 12 rows with 设计海报 last. 远处的活 stays out at the starting distance, and 长期司机 belongs to the
        // other tab.
        drag(main.get().findViewById(R.id.refreshLayout), -250);
        waitFor(() -> count(list) == 12);
        assertEquals("设计海报", field(row(list, 11), R.id.tv_title));

        // a wider distance after a load-more: its first page only
        click(main.get().findViewById(R.id.iv_head));
        type(ShadowDialog.getLatestDialog(), R.id.et_distance, "20");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        waitFor(() -> count(list) == 10);
        assertEquals("20km以内", text(main.get(), R.id.tv_distance));

        // a category from the drop-down
        click(main.get().findViewById(R.id.rl2));
        // The drop-down is a popup window, so it is found through `getLatestPopupWindow` and not
        // in the screen's own views.
        RecyclerView kinds = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        // Row 2 selects the category holding only 设计海报, so the list drops to one row and
        // `tv_fenlei` shows the category's name.
        click(row(kinds, 2));
        waitFor(() -> count(list) == 1);
        assertEquals("平面设计", text(main.get(), R.id.tv_fenlei));
        click(main.get().findViewById(R.id.rl2));
        // Row 0 brings back the full list: its first page of ten.
        click(row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv), 0));
        waitFor(() -> count(list) == 10);

        // newest first
        click(main.get().findViewById(R.id.tv_zuixin));
        // At the 20 km distance still set, 远处的活 is in range. Being the last short work added, it
        // comes first when sorted by newest.
        waitFor(() -> count(list) == 10 && field(row(list, 0), R.id.tv_title).equals("远处的活"));

        // a search, then the main screen shows again
        click(main.get().findViewById(R.id.tv_search));
        WorkSearchActivity search = opened(WorkSearchActivity.class);
        type(search, R.id.et_search, "海报");
        // Tapping search ends `WorkSearchActivity` at once. The main list is then checked after
        // the pause and resume that returning to it brings, and shows only the match 设计海报.
        click(search.findViewById(R.id.tv_search));
        assertTrue(search.isFinishing());
        main.pause().resume();
        waitFor(() -> count(list) == 1);
        assertEquals("设计海报", field(row(list, 0), R.id.tv_title));

        // the long works' tab; a row opens its detail
        click(main.get().findViewById(R.id.rb_tab_long));
        // The long tab's fragment sits at index 1 and may not exist until the tab is tapped. Its
        // single row is the `workType` "2" post.
        waitFor(() -> fragment(main.get(), 1) != null && count(fragment(main.get(), 1).findViewById(R.id.recyclerView)) == 1);
        click(row(fragment(main.get(), 1).findViewById(R.id.recyclerView), 0));
        WorkDetailActivity detail = opened(WorkDetailActivity.class);
        waitFor(() -> text(detail, R.id.tv_title).equals("长期司机"));
    }

    /** The publish form, from the main screen's 发布. */
    private FabuActivity publishForm() {
        // Waiting for a non-empty `tv_fenlei` makes sure the categories have loaded before the
        // test fills in or submits the form.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main.findViewById(R.id.tv_fabu));
        FabuActivity form = opened(FabuActivity.class);
        waitFor(() -> !text(form, R.id.tv_fenlei).isEmpty());
        return form;
    }

    private static void submit(FabuActivity form, String refusal) {
        // This only checks the latest toast. If `refusal` matched a toast already on screen, the
        // check would pass even if the tap showed nothing new.
        click(form.findViewById(R.id.title_more));
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** Opens a picker of the form, once its data has loaded, turns its wheels and confirms. */
    private static void choose(FabuActivity form, int id, int... positions) {
        // The lambda taps the field on every poll until a dialog is showing, so taps made before
        // the picker's data is ready are simply tried again.
        waitFor(() -> {
            click(form.findViewById(id));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick("确定", positions);
    }

    @Test
    public void theFormRefusesWhatIsMissingAndAFreePostOfEachKindLands() {
        double[] here = place();
        // The location service gets a last known network fix at the test's place, which the final
        // list check depends on.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(here[0]);
        fix.setLatitude(here[1]);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        User poster = server.addUser(newPhone(), "secret1", "老板", "2");
        poster.isBond = "1";
        logIn(poster);
        FabuActivity form = publishForm();
        // The refusals come in the form's own order: title, duration, price, phone, address,
        // content, picture. Each one is cleared before the next is tested.
        submit(form, "请输入标题");
        type(form, R.id.et_title, "搬家一天");
        submit(form, "请输入工作时长");
        // Wheels 2 and 1 give the text "3天".
        choose(form, R.id.et_time, 2, 1);
        assertEquals("3天", text(form, R.id.et_time));
        submit(form, "请输入价格");
        type(form, R.id.et_price, "200");
        // A seven-digit number is refused as invalid, while the eleven-digit one on the next step
        // gets past the phone check.
        type(form, R.id.et_mobile, "1380013");
        submit(form, "请输入正确的手机号码");
        type(form, R.id.et_mobile, "13800138000");
        submit(form, "请输入工作地址");
        click(form.findViewById(R.id.tv_address));
        Intent where = nextStarted();
        // The location screen is started by the test from the intent the form sent. Its result
        // code and intent are then passed back through `receiveResult`, matched to that request.
        LocationActivity location = start(LocationActivity.class, where);
        type(location, R.id.et_address, "深圳科技园");
        click(location.findViewById(R.id.btn_confirm));
        shadowOf(form).receiveResult(where, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        assertEquals("深圳科技园", text(form, R.id.tv_address));
        submit(form, "请输入内容");
        type(form, R.id.et_content, "搬家具");
        submit(form, "请上传图片");
        pickImage(form, R.id.iv1);
        click(form.findViewById(R.id.title_more));
        waitFor(form::isFinishing);
        assertEquals(ZhifuSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a long work: a pay range, no picture needed
        FabuActivity longWork = publishForm();
        // Switching to `rb_long` and back to `rb_gongzuo` checks that the picture row `ll` is
        // shown again for a short work.
        click(longWork.findViewById(R.id.rb_long));
        // back to the work mode: a short work needs a picture, so the pictures show again
        click(longWork.findViewById(R.id.rb_gongzuo));
        assertEquals(View.VISIBLE, longWork.findViewById(R.id.ll).getVisibility());
        click(longWork.findViewById(R.id.rb_long));
        type(longWork, R.id.et_title, "长期司机");
        type(longWork, R.id.et_mobile, "13800138000");
        type(longWork, R.id.et_content, "开货车");
        submit(longWork, "请输入待遇");
        // Wheels 4 and 2 set a maximum below the minimum. That only shows up once the address is
        // given, as the refusal on the step after it.
        choose(longWork, R.id.et_money, 4, 2);
        submit(longWork, "请输入工作地址");
        // the location permission granted when asked: the place picked still comes back
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(longWork.findViewById(R.id.tv_address));
        assertEquals(null, nextStarted().getComponent());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        longWork.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        where = nextStarted();
        location = start(LocationActivity.class, where);
        type(location, R.id.et_address, "深圳科技园");
        click(location.findViewById(R.id.btn_confirm));
        shadowOf(longWork).receiveResult(where, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        submit(longWork, "最高薪水不能低于最低薪水");
        // Positions 2 and 4 are what end up stored as the 3000–5000 range checked below.
        choose(longWork, R.id.et_money, 2, 4);
        click(longWork.findViewById(R.id.title_more));
        waitFor(longWork::isFinishing);
        assertEquals(ZhifuSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());

        // an item
        FabuActivity item = publishForm();
        click(item.findViewById(R.id.rb_wupin));
        // Switching to items reloads the categories, so the wait lasts until `tv_fenlei` no longer
        // shows the work category "软件开发".
        waitFor(() -> !text(item, R.id.tv_fenlei).equals("软件开发"));
        type(item, R.id.et_title, "旧书桌");
        type(item, R.id.et_price, "80");
        type(item, R.id.et_mobile, "13800138000");
        type(item, R.id.et_content, "九成新");
        pickImage(item, R.id.iv1);
        click(item.findViewById(R.id.title_more));
        waitFor(item::isFinishing);
        assertEquals(ZhifuSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());

        List<Post> mine = new ArrayList<>();
        // This relies on `forumPosts()` keeping creation order: index 0 is the short work with one
        // file, index 1 the long work, and index 2 the item, stored with `forum` "2".
        for (Post p : server.forumPosts()) if (p.userId.equals(poster.id)) mine.add(p);
        assertEquals(3, mine.size());
        assertEquals(1, mine.get(0).files.size());
        assertEquals("3000-5000", mine.get(1).salaryOne + "-" + mine.get(1).salaryTwo);
        assertEquals("2", mine.get(2).forum);

        // the short work is in the list near its address
        EventBus.getDefault().postSticky(new LocationMessage(100, String.valueOf(here[0]), String.valueOf(here[1])));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        View list = main.findViewById(R.id.recyclerView);
        // Exactly one row is expected: the short work. The long work and the item do not appear in
        // the main short list.
        waitFor(() -> count(list) == 1 && field(row(list, 0), R.id.tv_title).equals("搬家一天"));
    }

    @Test
    public void aPaidPostIsPaidFromTheBalanceWithThePayPassword() {
        User poster = server.addUser(newPhone(), "secret1", "卖家", "1");
        poster.payPassword = "1";
        poster.payPasswordValue = "123456";
        server.moveMoney(poster, new BigDecimal("100"), "充值", "recharge");
        logIn(poster);
        FabuActivity form = publishForm();
        click(form.findViewById(R.id.rb_wupin));
        type(form, R.id.et_title, "旧书桌");
        type(form, R.id.et_price, "80");
        type(form, R.id.et_mobile, "13800138000");
        type(form, R.id.et_content, "九成新");
        pickImage(form, R.id.iv1);
        click(form.findViewById(R.id.title_more));
        FabuMoneyActivity pay = opened(FabuMoneyActivity.class);
        // The pay screen asks 5.00 for the item. A confirm with the starting method selected gives
        // "支付失败".
        assertEquals("5.00", text(pay, R.id.tv_pay_money));
        click(pay.findViewById(R.id.btn_determine));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // five minutes after a failed payment, a confirm publishes anew
        IntSupplier posts = () -> {
            int n = 0;
            for (Post p : server.forumPosts()) if (p.userId.equals(poster.id)) n++;
            return n;
        };
        // 301000 ms is five minutes and one second, just past a 300000 ms window. A confirm after
        // that publishes a second post and shows a new toast.
        advance(301000);
        int toasts = ShadowToast.shownToastCount();
        click(pay.findViewById(R.id.btn_determine));
        waitFor(() -> posts.getAsInt() == 2 && ShadowToast.shownToastCount() > toasts);
        click(pay.findViewById(R.id.iv_wechat));
        click(pay.findViewById(R.id.btn_determine));
        waitFor(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
        WChatMessage cancelled = new WChatMessage();
        cancelled.setCode(200);
        // The message is posted on the default EventBus as the answer to the WeChat payment just
        // launched.
        EventBus.getDefault().post(cancelled);
        // a failed WeChat payment: a retry within five minutes sends the request again and publishes nothing
        click(pay.findViewById(R.id.btn_determine));
        settle();
        // Right after the WeChat launch and the retry, the count stands at three. Only after
        // another 301000 ms does a confirm add a fourth.
        assertEquals(3, posts.getAsInt());
        advance(301000);
        click(pay.findViewById(R.id.btn_determine));
        waitFor(() -> posts.getAsInt() == 4);

        click(pay.findViewById(R.id.iv_yue));
        click(pay.findViewById(R.id.btn_determine));
        type(ShadowDialog.getLatestDialog(), R.id.password, "111111");
        // A wrong password leaves the balance at 100.00.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new BigDecimal("100.00"), poster.money.setScale(2));
        click(pay.findViewById(R.id.btn_determine));
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        waitStarted(ZhifuSuccessActivity.class);
        // The correct password pays the 5.00 fee: 100 − 5 = 95. Exactly one of the poster's posts
        // ends up paid, and the others stay unpaid.
        assertEquals(new BigDecimal("95.00"), poster.money.setScale(2));
        int published = 0;
        for (Post p : server.forumPosts()) if (p.userId.equals(poster.id) && p.paid) published++;
        assertEquals(1, published);

        // the pay screen left while its answer is on the way
        ActivityController<FabuMoneyActivity> left = Robolectric.buildActivity(FabuMoneyActivity.class, pay.getIntent()).setup();
        click(left.get().findViewById(R.id.iv_yue));
        click(left.get().findViewById(R.id.btn_determine));
        type(ShadowDialog.getLatestDialog(), R.id.password, "123456");
        left.pause().stop().destroy();
        settle();
        assertEquals(new BigDecimal("90.00"), poster.money.setScale(2));
    }

    /** The first fragment of a screen. */
    private static <T> T first(ActivityController<? extends Activity> screen, Class<T> type) {
        // This takes index 0 of the support fragment manager's list. `type.cast` throws if that
        // fragment is of another class.
        return type.cast(((FragmentActivity) screen.get()).getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void listAnswersThatComeAfterTheirScreenIsGoneAreDropped() {
        // There are no assertions here: the test passes as long as the answers that arrive after
        // their screens are destroyed throw nothing.
        logIn("1");
        ActivityController<MyFabuActivity> mine = Robolectric.buildActivity(MyFabuActivity.class, new Intent(app, MyFabuActivity.class)).setup();
        ActivityController<MyInfoActivity> reviews = Robolectric.buildActivity(MyInfoActivity.class, new Intent(app, MyInfoActivity.class)).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Settling first lets the loads started by setup finish, so the calls below start fresh
        // requests that are still in flight when the screens are destroyed.
        settle();
        first(mine, MyFabuWorkFragment.class).getWorkList();
        first(reviews, MyInfoFragment.class).getMessage();
        first(main, ShortFragment.class).getData();
        mine.pause().stop().destroy();
        reviews.pause().stop().destroy();
        main.pause().stop().destroy();
        settle();
        // a failed request
        mine = Robolectric.buildActivity(MyFabuActivity.class, new Intent(app, MyFabuActivity.class)).setup();
        settle();
        // `failNext` makes the next request to that path fail. This checks that a failure arriving
        // after destruction is dropped as well.
        server.failNext("member/myrelease");
        first(mine, MyFabuWorkFragment.class).getWorkList();
        mine.pause().stop().destroy();
        settle();
    }

    @Test
    public void myPostsMyWorksAndTheNoticesLoadByPages() {
        double[] here = place();
        User poster = server.addUser(newPhone(), "secret1", "老板", "2");
        User worker = server.addUser(newPhone(), "secret1", "小工", "1");
        // Twelve posts, each with the worker as applicant and `i` as the value. Only post 10 gets
        // the worker chosen.
        for (int i = 0; i < 12; i++) {
            Post p = work(poster, "1", "1", "活" + i, here, 0);
            synchronized (server) {
                p.applicants.put(worker.id, (long) i);
                if (i == 10) p.worker = worker.id;
            }
        }
        logIn(poster);
        MyFabuActivity mine = start(MyFabuActivity.class, new Intent(app, MyFabuActivity.class));
        View list = mine.findViewById(R.id.rv);
        waitFor(() -> count(list) == 10);
        // The poster's list is newest first. Row 0 is 活11, and row 1 is 活10, the one with a chosen
        // worker, shown as "已选定".
        assertEquals("活11", field(row(list, 0), R.id.tv_title));
        assertEquals("已选定", field(row(list, 1), R.id.tv_status));
        RecyclerView rv = (RecyclerView) list;
        // The advances before and after `scrollToPosition(9)` let the list settle, so the next
        // load-more starts from its last row.
        advance(200);
        rv.scrollToPosition(9);
        advance(200);
        // The load-more first fails once on "member/myrelease" and then, once retried, adds the
        // last two posts.
        loadMoreAfterAFailure(mine.findViewById(R.id.refreshLayout), "member/myrelease");
        waitFor(() -> count(list) == 12);
        rv.scrollToPosition(0);
        advance(200);
        // A positive drag at the top refreshes, replacing the 12 rows with the first page of ten.
        drag(mine.findViewById(R.id.refreshLayout), 250);
        waitFor(() -> count(list) == 10);

        switchTo(worker);
        MyWorkActivity works = start(MyWorkActivity.class, new Intent(app, MyWorkActivity.class));
        View applied = works.findViewById(R.id.rv);
        waitFor(() -> count(applied) == 10);
        assertEquals("已投递", field(row(applied, 0), R.id.tv_jindu));
        // For the worker, the application with the worker chosen shows as "进行中", and the others
        // show "已投递".
        assertEquals("进行中", field(row(applied, 1), R.id.tv_jindu));

        NoticeActivity notices = start(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        View shown = notices.findViewById(R.id.rv);
        waitFor(() -> count(shown) == 2);
        // After the refresh settles, the count stays at 2 rather than doubling.
        drag(notices.findViewById(R.id.refreshLayout), 250);
        settle();
        // a refresh replaces the list
        assertEquals(2, count(shown));
    }
}
