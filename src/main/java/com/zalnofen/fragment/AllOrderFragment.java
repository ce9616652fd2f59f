/*
 * Shows one order list in a RecyclerView and refreshes it from EventBus events. onCreateView reads
 * the tab position, registers on the bus and attaches an OrderNopaidAdapter, and onViewCreated
 * then posts the first fetch. getOrderList hands parsed data to the adapter and switches ivShow
 * between hidden, an empty-list picture and a no-network picture; the last of these makes a tap on
 * ivShow retry. The bus stays registered until onDestroy while views are unbound earlier, so
 * replies and events can arrive when there is no view.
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
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.adapter.OrderNopaidAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.OrderListBean;
import com.zalnofen.entity.ShanChuMessage;
import com.zalnofen.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrderFragment extends Fragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    Unbinder unbinder;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    private OrderNopaidAdapter adapter;
    private int mPosition;
    /**
     * Set true on any reply, even one whose code is not 200, and false on a failed request;
     * onViewClicked retries only while it is false.
     */
    private boolean isWifi = false;

    public AllOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Arguments must be set: a null bundle throws here, and a missing key reads as 0.
        mPosition = bundle.getInt("f_position");
        // The guard matters because EventBus throws when an object registers twice; a stored
        // sticky ShanChuMessage is delivered during register and starts a fetch.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter = new OrderNopaidAdapter(getContext(), mPosition);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwithMessage event) {
        // Only code 200 acts, and the checks are independent: an event whose position equals
        // mPosition and whose isZero() is true posts two requests.
        if (event.getCode() == 200) {
            if (event.getPosition() == mPosition) {
                getOrderList();
            }
            if (event.isZero()) {
                getOrderList();
            }
            if (event.isOne()) {
                getOrderList();
            }
            if (event.isTwo()) {
                getOrderList();
            }
            if (event.isThree()) {
                getOrderList();
            }
            if (event.isZeroDelete()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShanChuMessage event) {
        if (event.getCode() == 200) {
            getOrderList();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first fetch waits until the view exists, since its callbacks write to ivShow.
        getOrderList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void getOrderList() {
        // Sends the stored token, or an empty string when none is saved, with status fixed to
        // "200".
        PostRequest request = OkGo.<String>post(UrlConst.OrderList)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getActivity(), "user_token", ""))
                .params("status", "200");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The reply may come after onDestroyView, when unbind has cleared ivShow.
                if (ivShow == null) return;
                isWifi = true;
                try {
                    // Other codes leave the list and image unchanged, and a body that is not JSON
                    // is caught and ignored.
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {
                        final OrderListBean orderlist = new Gson().fromJson(response.body(), OrderListBean.class);
                        // Example: an empty data array shows the nothing picture and three orders
                        // hide ivShow; the adapter gets the list either way.
                        if (orderlist.getData().size() == 0) {
                            ivShow.setImageResource(R.mipmap.nothing);
                            ivShow.setVisibility(View.VISIBLE);
                        } else {
                            ivShow.setVisibility(View.GONE);
                        }
                        adapter.setList(orderlist.getData());
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(Response<String> response) {
                if (ivShow == null) return;
                // Marks the failure so that tapping the no-network picture requests again.
                isWifi = false;
                ivShow.setVisibility(View.VISIBLE);
                ivShow.setImageResource(R.mipmap.nothing_wifi);
                Log.e("modifybeizhu", "onfail: " + response.getException());
            }
        });
    }

    @OnClick(R.id.iv_show)
    public void onViewClicked() {
        if (!isWifi) {
            getOrderList();
        }
    }
}
