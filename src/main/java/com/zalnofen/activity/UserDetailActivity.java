/*
 * Shows another user's profile: name, round avatar and up to three photos, whose relative paths
 * arrive as Intent extras and are loaded from UrlConst.PICTURE_ADDRESS. Only a "tag" extra equal
 * to "no" fills these views in. It also hides the send and delete buttons, the remark text and its
 * edit icon. Any other tag leaves the layout as inflated and every data field null. The title
 * arrow closes the screen, the edit icon opens ModifyBeizhuActivity, and the add button opens
 * YanzhengActivity with the mobile.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserDetailActivity extends BaseActivity {

    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_beizhu)
    TextView tvBeizhu;
    @BindView(R.id.iv_write)
    ImageView ivWrite;
    @BindView(R.id.iv1)
    ImageView iv1;
    @BindView(R.id.iv2)
    ImageView iv2;
    @BindView(R.id.iv3)
    ImageView iv3;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.rl_xiangce)
    RelativeLayout rlXiangce;
    String id;
    String username;
    String mobile;
    String avatar;
    String firstPicture;
    String secondPicture;
    String thirdPicture;
    private Handler mHandler = new Handler();
    private MProgressDialog mMProgressDialog;

    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(() -> mHandler.removeCallbacksAndMessages(null))
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        configDialogDefault();

        // equals is called on the extra directly, so the starting Intent must carry a "tag" value.
        String tag = getIntent().getStringExtra("tag");
        if (tag.equals("no")) {
            btnSend.setVisibility(View.INVISIBLE);
            btnDelete.setVisibility(View.INVISIBLE);
            tvBeizhu.setVisibility(View.GONE);
            ivWrite.setVisibility(View.GONE);
            id = getIntent().getStringExtra("id");
            mobile = getIntent().getStringExtra("mobile");
            username = getIntent().getStringExtra("username");
            avatar = getIntent().getStringExtra("avatar");
            firstPicture = getIntent().getStringExtra("img1");
            secondPicture = getIntent().getStringExtra("img2");
            thirdPicture = getIntent().getStringExtra("img3");

            tvName.setText(username);
            // One options object serves the avatar and all three photos: center-cropped, high
            // priority, with default_pic shown when a load errors.
            RequestOptions options = new RequestOptions().centerCrop();
            options = options.priority(Priority.HIGH)
                    .error(R.mipmap.default_pic);
            // The avatar is requested with no emptiness check, unlike the three photos below.
            Glide.with(UserDetailActivity.this)
                    .load(UrlConst.PICTURE_ADDRESS + avatar)
                    .apply(options)
                    .into(ivUser);
            // Each photo is loaded only when its path is non-empty; otherwise that ImageView keeps
            // what the layout gives it.
            if (!TextUtils.isEmpty(firstPicture)) {
                Glide.with(UserDetailActivity.this)
                        .load(UrlConst.PICTURE_ADDRESS + firstPicture)
                        .apply(options)
                        .into(iv1);
            }
            if (!TextUtils.isEmpty(secondPicture)) {
                Glide.with(UserDetailActivity.this)
                        .load(UrlConst.PICTURE_ADDRESS + secondPicture)
                        .apply(options)
                        .into(iv2);
            }
            if (!TextUtils.isEmpty(thirdPicture)) {
                Glide.with(UserDetailActivity.this)
                        .load(UrlConst.PICTURE_ADDRESS + thirdPicture)
                        .apply(options)
                        .into(iv3);
            }

        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.title_back, R.id.iv_write, R.id.btn_add, R.id.btn_delete, R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_write:
                // Opens the remark editor without passing any extras.
                Intent intent = new Intent(UserDetailActivity.this, ModifyBeizhuActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_add:
                Intent yanzhengIntent = new Intent(this, YanzhengActivity.class);
                // mobile is set only in the "no" branch of initView, so from any other entry this
                // extra is null.
                yanzhengIntent.putExtra("mobile", mobile);
                startActivity(yanzhengIntent);
                break;
            // In the "no" case these two buttons are invisible but still take up their layout
            // space.
            case R.id.btn_delete:

                break;
            case R.id.btn_send:

                break;
        }
    }
}
