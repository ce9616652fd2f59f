/*
 * Loads one red packet's details and fills a header and a list from them. initData posts
 * getBonusInfo with the message id and type "1". A 200 reply is parsed by Gson into
 * QunHongbaoBean: its info fills the avatar, name, amount and opened count, and its list goes to
 * HongbaoAdapter.
 */
package com.zalnofen.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.adapter.HongbaoAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.QunHongbaoBean;
import com.zalnofen.util.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/** A one-to-one red packet (extra id: its message id): who sent it, how much, and who opened it. */
public class HongbaoDetailActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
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
    /**
     * Created in initView so the reply can hand it the list of openers.
     */
    private HongbaoAdapter adapter;

    @Override
    public int getLayout() {
        return R.layout.activity_qunhongbao_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        adapter = new HongbaoAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    @Override
    public void initData() {
        OkGo.<String>post(UrlConst.getBonusInfo)
                .tag(this)
                .params("msg_id", getIntent().getStringExtra("id"))
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // Any code but 200, or a body that is not JSON, leaves the screen
                            // blank with no message.
                            if (new JSONObject(response.body()).getInt("code") != 200) {
                                return;
                            }
                        } catch (JSONException e) {
                            return;
                        }
                        // The body is parsed a second time, now into the bean, and only data is
                        // kept.
                        QunHongbaoBean.DataBean data = new Gson().fromJson(response.body(), QunHongbaoBean.class).getData();
                        Glide.with(HongbaoDetailActivity.this).load(UrlConst.PICTURE_ADDRESS + data.getInfo().getAvatar())
                                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(ivUser);
                        tvName.setText(data.getInfo().getUsername() + "的红包");
                        tvMoney.setText(data.getInfo().getAmount());
                        // Opened count over total. For example, 3 entries in list and num 5 give
                        // "3/5个红包被抢".
                        tvQiangwan.setText(data.getList().size() + "/" + data.getInfo().getNum() + "个红包被抢");
                        adapter.setList(data.getList());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("bonusinfo--failed--" + response.getException());
                    }
                });
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }
}
