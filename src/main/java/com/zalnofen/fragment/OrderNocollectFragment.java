/*
 * Shows the order list requested with status "2" and reloads it when matching events arrive on the
 * default EventBus. The view, the adapter and the EventBus registration are set up in
 * onCreateView, the first load runs in onViewCreated, and the registration is removed in
 * onDestroyView. getOrderList posts the token and the status, and each successful reply replaces
 * the adapter's whole list. ivShow switches between an empty image, a network-error image and
 * hidden. isWifi records whether the last reply succeeded, and tapping ivShow reloads only after a
 * failure.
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
import com.zalnofen.R;
import com.zalnofen.adapter.OrderNopaidAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.OrderListBean;
import com.zalnofen.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNocollectFragment extends Fragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    Unbinder unbinder;
    private OrderNopaidAdapter adapter;

    private boolean isWifi = false;
    /**
     * Value of the "f_position" argument; it is passed to the adapter and compared with each
     * event's position.
     */
    private int mPosition;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        unbinder = ButterKnife.bind(this, view);
        // EventBus throws if the same subscriber registers twice, so registration is guarded. It
        // is undone in onDestroyView, so events reach this fragment only while it has a view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle; a missing "f_position" reads as
        // 0.
        mPosition = bundle.getInt("f_position");
        // A new adapter is made for each view, so a recreated view starts empty until the load
        // from onViewCreated returns.
        adapter = new OrderNopaidAdapter(getContext(), mPosition);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getOrderList();
    }

    /**
     * List 发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwithMessage event) {
        // Only events with code 200 are acted on. Each test below is independent, so one event can
        // start several requests; for example, a matching position with isOne() also true calls
        // getOrderList twice.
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
            if (event.isThreeDelete()) {
                // A delete redraws the rows the adapter already holds, without fetching from the
                // server.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching the fragment once its views are unbound.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unbinder.unbind();
    }


    /**
     * No paging: each call fetches the complete list for status "2".
     */
    public void getOrderList() {
        OkGo.<String>post(UrlConst.OrderList)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getActivity(), "user_token", ""))
                .params("status", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply may come after onDestroyView, when unbind has cleared ivShow.
                        if (ivShow == null) return;
                        isWifi = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {

                                Gson gson = new Gson();
                                OrderListBean orderList = gson.fromJson(response.body(), OrderListBean.class);
                                // An empty list shows the empty image, and a non-empty one hides
                                // it; the adapter's list is replaced either way.
                                if (orderList.getData().size() == 0) {
                                    ivShow.setImageResource(R.mipmap.nothing);
                                    ivShow.setVisibility(View.VISIBLE);
                                } else {
                                    ivShow.setVisibility(View.GONE);
                                }
                                adapter.setList(orderList.getData());
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // An error that arrives after the view is gone is ignored and leaves
                        // isWifi unchanged.
                        if (ivShow == null) return;
                        isWifi = false;
                        ivShow.setVisibility(View.VISIBLE);
                        ivShow.setImageResource(R.mipmap.nothing_wifi);
                        Log.e("modifybeizhu", "onfail: " + response.getException());
                    }
                });
    }


    @OnClick(R.id.iv_show)
    public void onViewClicked() {
        // Retries only after a failed request; a tap after a successful but empty list is ignored.
        if (!isWifi) {
            getOrderList();
        }
    }
}
