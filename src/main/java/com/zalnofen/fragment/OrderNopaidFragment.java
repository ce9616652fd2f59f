/*
 * Lists the orders sent back for status 4 in a RecyclerView and keeps the list current through
 * EventBus messages. onCreateView builds the view and registers the subscriber, and onViewCreated
 * runs the first load. getOrderList runs again for SwithMessage and ShanChuMessage events, and for
 * a tap on the placeholder after a failed request. Each reply either feeds the adapter and toggles
 * the empty-list picture or shows a no-network picture. isWifi remembers which of these happened,
 * so a tap retries only after a failure.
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
import com.zalnofen.entity.ShanChuMessage;
import com.zalnofen.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNopaidFragment extends Fragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    /**
     * Holds the ButterKnife bindings until onDestroyView releases them.
     */
    Unbinder unbinder;
    private OrderNopaidAdapter adapter;
    /**
     * Index taken from the arguments; it is given to the adapter and matched against SwithMessage
     * positions.
     */
    private int mPosition;
    /**
     * Set true by a reply and false by a failure; because it starts false, a tap before the first
     * reply also triggers a load.
     */
    private boolean isWifi = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
         unbinder = ButterKnife.bind(this, view);
        // The check matters because the instance stays registered until onDestroy, while
        // onCreateView may run again, and EventBus throws on a duplicate register.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        //获取fragment的Bundle，由前面setArguments创建
        Bundle bundle = getArguments();

        //获取从前一个页面传递过来的数据
        mPosition = bundle.getInt("f_position");

        // A missing f_position reads as 0 through getInt; the adapter is rebuilt for each view.
        adapter = new OrderNopaidAdapter(getContext(),mPosition);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        return view;
    }
    /**
     * Requires code 200. A position equal to mPosition adds one reload, and each set flag adds
     * another whatever the position. So an event meant for another page can still reload this one,
     * and a single event can start up to five requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwithMessage event) {
        if (event.getCode() == 200) {
            if (event.getPosition()==mPosition){
                getOrderList();
            }
            if (event.isZero()){
            getOrderList();
            }
            if (event.isOne()){
                getOrderList();
            }
            if (event.isTwo()){
                getOrderList();
            }
            if (event.isThree()){
                getOrderList();
            }


        }
    }
    /**
     * Sticky, so EventBus also delivers the most recent ShanChuMessage at registration in
     * onCreateView. A new instance can therefore reload here as well as from onViewCreated. A code
     * of 200 triggers one reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShanChuMessage event) {
        if (event.getCode() == 200) {
            getOrderList();
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding so the callbacks find ivShow and the adapter in place.
        getOrderList();
    }

    @Override
    public void onDestroy() {
        // Staying registered until the fragment itself is destroyed lets events reload the list
        // while the view is gone; the null checks in the callbacks absorb replies that arrive
        // then.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void getOrderList() {
        // Uses the fragment as the OkGo tag, which lets it be cancelled by tag. It posts the
        // user_token preference, with an empty-string fallback, together with status 4.
        OkGo.<String>post(UrlConst.OrderList).tag(this).
                params("token", PreferenceUtil.getPrefString(getActivity(), "user_token", "")).params("status", "4")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply may come after onDestroyView, when unbind has cleared ivShow.
                        if (ivShow == null) return;
                        // Marked reachable before parsing, so even a body that fails to parse
                        // stops taps from retrying.
                        isWifi = true;
                        try {
                            // JSONObject is used only to read code, and Gson then maps the same
                            // body to OrderListBean. A non-200 code or a JSONException changes
                            // neither the list nor the image.
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                OrderListBean orderListBean = new Gson().fromJson(response.body(),OrderListBean.class);
                                // An empty data list, size 0, shows the empty picture; a list of,
                                // say, 2 entries hides the image and reaches the adapter.
                                if (orderListBean.getData().size()==0){
                                    ivShow.setImageResource(R.mipmap.nothing);
                                    ivShow.setVisibility(View.VISIBLE);
                                }else {
                                    ivShow.setVisibility(View.GONE);
                                }
                                adapter.setList(orderListBean.getData());

                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failure shows the no-network picture and clears isWifi, so the next tap
                        // on that picture requests again.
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
        // Acts only after a failure; taps after a successful reply are ignored.
        if (!isWifi){
            getOrderList();
        }
    }
}
