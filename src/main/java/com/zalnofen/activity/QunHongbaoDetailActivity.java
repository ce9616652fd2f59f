/*
 * Shows who sent a group red packet and who has claimed it. The message id from the "id" intent
 * extra is posted with type "2" to the bonus-info endpoint while a loading dialog is shown. A code
 * 200 reply is parsed into QunHongbaoBean. It fills the sender's avatar, name and amount, and a
 * claimed/total line. It also fills the adapter with the claim records.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.adapter.HongbaoAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.QunHongbaoBean;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class QunHongbaoDetailActivity extends BaseActivity {

    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_qiangwan)
    TextView tvQiangwan;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.top_view)
    View topView;
    /**
     * Created empty in initView and only filled when the reply carries claim records.
     */
    private HongbaoAdapter adapter;
    /**
     * Packet message id from the intent, sent as msg_id.
     */
    String id;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();

    /**
     * Builds the loading dialog for getinfo. A touch outside cancels it, and dismissal clears
     * pending mHandler callbacks and messages.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);


                    }
                })
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_qunhongbao_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Pads the status bar with the top_view placeholder, makes the navigation bar transparent
        // and draws the layout full screen.
        mImmersionBar.statusBarView(R.id.top_view)
                .navigationBarColor(R.color.transparent)
                .fullScreen(true)
                .init();
    }

    @Override
    public void initView() {
        configDialogDefault();

        id = getIntent().getStringExtra("id");

        adapter = new HongbaoAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        // Starts the fetch once the dialog and adapter exist, since getinfo uses both.
        getinfo();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    public void getinfo() {
        // Dismissed first thing in both callbacks, so it closes whether the request succeeds or
        // fails.
        mMProgressDialog.show("加载中");
        OkGo.<String>post(UrlConst.getBonusInfo)
                .tag(this)
                .params("msg_id", id)
                .params("type", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("getred", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {

                                QunHongbaoBean qunHongbaoBean = new Gson().fromJson(response.body(), QunHongbaoBean.class);
                                new RequestOptions().centerCrop();
                                // Loads the avatar at high priority and falls back to default_pic
                                // when loading fails.
                                RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
                                // The image URL is PICTURE_ADDRESS followed by the avatar path
                                // from the reply.
                                Glide.with(QunHongbaoDetailActivity.this).load(UrlConst.PICTURE_ADDRESS + qunHongbaoBean.getData().getInfo().getAvatar()).apply(avatarOptions).into(ivUser);
                                tvName.setText(qunHongbaoBean.getData().getInfo().getUsername() + "的红包");
                                tvMoney.setText(qunHongbaoBean.getData().getInfo().getAmount());
                                // The claimed count is the number of returned records. With 3
                                // records and num 5 it reads "3/5个红包被抢".
                                tvQiangwan.setText(qunHongbaoBean.getData().getList().size() + "/" + qunHongbaoBean.getData().getInfo().getNum() + "个红包被抢");
                                // With no records the adapter is left as it was, so the list stays
                                // empty.
                                if (qunHongbaoBean.getData().getList().size() > 0) {
                                    adapter.setList(qunHongbaoBean.getData().getList());
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("getred", "onfail: " + response.getException());
                    }
                });
    }
}
