/*
 * Shows the user's avatar, stored mobile number and a QR code fetched from the server. After the
 * view is created, init loads the avatar with Glide, fills tvCode from preferences and calls
 * getcode, whose reply draws the QR image and sets or hides tvNum. Views are bound in onCreateView
 * and unbound in onDestroyView, so the reply handler checks for a cleared view before touching
 * any.
 */
package com.zalnofen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CodeBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.QRCode;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCodeFragment1 extends Fragment{

    private RequestOptions options;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    Unbinder unbinder;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.tv_num)
    TextView tvNum;
    boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_my_code, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Running init here ensures the bound views exist, and each newly created view sends its
        // own request.
        init();
    }

    private void init() {
        RequestOptions options = new RequestOptions().centerCrop();
        // Placeholder and error are both default_pic, so the default picture shows while loading
        // and stays if the load fails.
        RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic)
                .placeholder(R.mipmap.default_pic);
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + PreferenceUtil.getPrefString(getContext(), "avatar", "")).apply(avatarOptions).into(ivUser);
        // Shows the locally stored mobile, while the QR code encodes the mobile the server
        // returns, so the two can differ.
        tvCode.setText(PreferenceUtil.getPrefString(getContext(), "mobile", ""));
        getcode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void getcode() {
        PostRequest request = OkGo.<String>post(UrlConst.GetCode)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getContext(), "user_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("getcode", "onSuccess: " + response.body());
                // An answer that arrives after the view is gone (unbound views) is dropped.
                if (ivCode == null) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response.body());
                    // A result of 2 from CheckTokenUtil.getmsg ends handling before code is read.
                    if (CheckTokenUtil.getmsg(root, getContext()) == 2) {
                        return;
                    }
                    if (root.getInt("code") == 200) {
                        final CodeBean codeBean = new Gson().fromJson(response.body(), CodeBean.class);
                        // Builds the bitmap from data.mobile, passing 125 as the second argument
                        // to QRCode.createQRCode.
                        ivCode.setImageBitmap(QRCode.createQRCode(codeBean.getData().getMobile(), 125));
                        // Example: singular "0" hides tvNum and "3" shows "3"; a null value
                        // throws, since equals is called on it, and that exception is not caught.
                        if (codeBean.getData().getSingular().equals("0")) {
                            tvNum.setVisibility(View.GONE);
                        } else {
                            tvNum.setText(codeBean.getData().getSingular());
                            tvNum.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Non-200 codes show the server's msg as a short toast and leave the QR
                        // image unchanged.
                        Toast.makeText(getContext(), root.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Response<String> response) {
                // Failures are only logged; the QR image and tvNum keep their previous state.
                Log.e("getcode", "onfail: " + response.getException());
            }
        });
    }

}
