/*
 * Shows a user profile summary with its review list, loaded in a single request. init reads the
 * "type" argument, sets up the adapter and the Glide options, hooks pull-to-refresh to getMessage
 * and makes the first call. getMessage posts the stored token and that type. A reply with code 200
 * is parsed into FaBuMessage and fills the avatar, name, gender label, count text, star rating and
 * review rows, then reveals llBody. There is no paging: every refresh replaces the whole review
 * list, and a failed request only stops the refresh indicator.
 */
package com.zalnofen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.InfoCommentAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FaBuMessage;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment {

    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_dan)
    TextView tvDan;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.ll_body)
    LinearLayout llBody;
    Unbinder unbinder;

    /**
     * Glide request options for the avatar: high priority, with default_pic shown if loading
     * fails.
     */
    private RequestOptions options;
    /**
     * Not read by any method here; requests carry no offset.
     */
    private int start = 0;

    private InfoCommentAdapter adapter;
    /**
     * Request type taken from the fragment arguments and sent unchanged with every getMessage
     * call.
     */
    private String type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // The fragment needs an arguments Bundle holding "type"; getString returns null when that
        // key is absent, and null is then sent as the type.
        type = getArguments().getString("type");
        adapter = new InfoCommentAdapter(getContext());
        new RequestOptions().centerCrop();
        options = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);

        // Refresh re-runs the same single request. There is no load-more listener, so each reply
        // carries the full list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMessage();
            }
        });
        // The first load is started here, after the adapter and the options exist.
        getMessage();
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


    public void getMessage() {
        OkGo.<String>post(UrlConst.Userevaluate)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getActivity(), "user_token", ""))
                .params("type", type)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        // The indicators are stopped before the ivUser check, so they also stop
                        // when the view is gone or parsing fails.
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                        }
                        // ivUser is null once onDestroyView has unbound the views, so a late reply
                        // is dropped here.
                        if (ivUser == null) return;

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Gson gson = new Gson();
                                FaBuMessage faBuMessage = gson.fromJson(response.body(), FaBuMessage.class);
                                FaBuMessage.DataBean data = faBuMessage.getData();
                                // Loading through the application context ties the image request
                                // to the app instead of the activity's lifecycle. The URL is
                                // PICTURE_ADDRESS followed by the avatar path.
                                Glide.with(getActivity().getApplicationContext())
                                        .load(UrlConst.PICTURE_ADDRESS + data.getAvatar())
                                        .apply(options)
                                        .into(ivUser);
                                // The count from getSingular is placed between two fixed text
                                // fragments.
                                tvDan.setText("发布" + data.getSingular() + "单");
                                tvName.setText(data.getUsername());
                                String sex = data.getSex();
                                // The codes "1", "2" and "0" map to three fixed labels; any other
                                // value leaves tvGender showing its previous text.
                                if (sex.equals("1")) {
                                    tvGender.setText("男");
                                } else if (sex.equals("2")) {
                                    tvGender.setText("女");
                                } else if (sex.equals("0")) {
                                    tvGender.setText("保密");
                                }
                                // The server value is divided by 100 with integer division and
                                // capped at 5. For example, "350" gives 3, and "720" gives 7,
                                // which is clamped to 5.
                                int stars = Integer.parseInt(data.getStar()) / 100;
                                if (stars > 5) {
                                    stars = 5;
                                }
                                star.setStar(stars);
                                // The tip shows only when there are no reviews. It is set on every
                                // reply, so a later non-empty result hides it again.
                                if (data.getReviewList().size() > 0) {
                                    tvTip.setVisibility(View.GONE);
                                }else{
                                    tvTip.setVisibility(View.VISIBLE);
                                }
                                // The review list is replaced, not appended, on every reply
                                // including refreshes.
                                adapter.setList(data.getReviewList());
                                // The body is made visible only after a code-200 reply has filled
                                // the fields above.
                                llBody.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failure only stops the indicators. Whatever was shown before stays on
                        // screen, and there is no error image or retry here.
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                        }
                        Log.e("modifybeizhu", "onfail: " + response.getException());
                    }
                });
    }
}
