/*
 * Lets the user edit their saved work types on the server. initData starts getData, which loads
 * every type from the sort endpoint into faBuSort and then calls getchoosetype. getchoosetype
 * fetches the user's saved type ids with the token, marks matching rows "1" and gives the list to
 * ServiceTypeAdapter. Tapping btn_complete joins the chosen row ids with commas and passes them to
 * update, which posts them as "wanted" and closes the screen once the server answers code 200.
 * getchoosetype must run after getData's success, since it reads faBuSort and only that callback
 * sets it.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.adapter.ServiceTypeAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ChooseSort;
import com.zalnofen.entity.FaBuSort;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeXiugaiActivity extends BaseActivity {

    private Intent intent;
    private String type;
    private ServiceTypeAdapter serviceTypeAdapter;
    /**
     * Full type list from getData; getchoosetype marks rows on it in place and hands its data list
     * to the adapter.
     */
    private FaBuSort faBuSort;
    private int certificateNums;
    private Bundle id;

    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.top_view)
    View topView;

    StringBuilder builder;
    StringBuilder serviceType;
    private int[] selectedFlags;
    List<String> xuanids;

    @Override
    public int getLayout() {
        return R.layout.activity_service_type;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        titleTitle.setText("工作类型");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        serviceTypeAdapter = new ServiceTypeAdapter(this);
        recyclerView.setAdapter(serviceTypeAdapter);


        intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
        }


        // No selection is restored from the Intent here; the saved choice comes from the server in
        // getchoosetype.
        getData();

    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @OnClick({R.id.title_back, R.id.btn_complete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_complete:

                builder = new StringBuilder();
                serviceType = new StringBuilder();
                List<FaBuSort.DataBean> list = serviceTypeAdapter.getList();
                selectedFlags = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    // The null check covers rows that getchoosetype never marked, whose selected
                    // value is whatever the sort response held.
                    if (list.get(i).getSelected() != null && list.get(i).getSelected().equals("1")) {
                        builder.append(list.get(i).getId() + ",");
                        selectedFlags[i] = 1;
                        serviceType.append(list.get(i).getTitle() + ",");
                    } else {
                        selectedFlags[i] = 0;
                    }
                }

                String joinedIds = builder.toString();
                String joinedTitles = serviceType.toString();
                // An empty builder means no row was "1", so the toast asks for a choice and
                // nothing is sent.
                if (TextUtils.isEmpty(joinedIds)) {
                    Toast.makeText(this, "请选择工作意向", Toast.LENGTH_SHORT).show();
                } else {
                    // Cuts the trailing comma, e.g. "3,9," becomes "3,9"; the check above
                    // guarantees there is one to cut.
                    String chooseIds = joinedIds.substring(0, joinedIds.length() - 1);
                    String type = joinedTitles.substring(0, joinedTitles.length() - 1);
                    LogUtil.e(chooseIds);
                    // The screen closes only from update's success callback, not here.
                    update(chooseIds);
                }
                break;
            default:
                break;
        }

    }

    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        PostRequest<String> request = OkGo.<String>post(UrlConst.Sort)
                .tag(this)
                .params(params);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                String body = response.body();
                Log.e("TAG", "onSuccess: " + body);
                JSONObject jsonRoot = null;
                try {
                    jsonRoot = new JSONObject(body);
                } catch (JSONException e) {
                    return;
                }
                try {
                    if (jsonRoot.getInt("code") == 200) {
                        faBuSort = new Gson().fromJson(body, FaBuSort.class);


                        // Called here, not alongside getData, because the matching loop in
                        // getchoosetype needs faBuSort already filled.
                        getchoosetype();


                    } else {
                        Toast.makeText(ServiceTypeXiugaiActivity.this, jsonRoot.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                String body = response.getException().toString();
                Log.e("TAG", "onSuccess: " + body);
            }
        });

    }

    /**
     * Posts the token to the seewanted endpoint and reads data as the user's saved type ids. Each
     * type row is compared with every saved id using equals. For example, rows with ids "3", "5"
     * and "9" and saved ids ["9", "3"] mark rows 0 and 2 as "1". Rows without a match keep their
     * parsed value, and this method passes true to setList.
     */
    public void getchoosetype() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        PostRequest<String> request = OkGo.<String>post(UrlConst.seewanted)
                .tag(this)
                .params(params);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                String body = response.body();
                Log.e("xuanids", "onSuccess: " + body);
                JSONObject jsonRoot = null;
                try {
                    jsonRoot = new JSONObject(body);
                } catch (JSONException e) {
                    return;
                }
                try {
                    if (jsonRoot.getInt("code") == 200) {
                        ChooseSort seewantedBean = new Gson().fromJson(body, ChooseSort.class);
                        for(int i=0;i<faBuSort.getData().size();i++){
                            for(int j=0;j<seewantedBean.getData().size();j++){
                              // A saved id that matches no current type row is simply ignored.
                              if(faBuSort.getData().get(i).getId().equals(seewantedBean.getData().get(j))){
                                  faBuSort.getData().get(i).setSelected("1");
                              }
                            }
                        }
                        serviceTypeAdapter.setList(faBuSort.getData(),true);

                    } else {
                        Toast.makeText(ServiceTypeXiugaiActivity.this, jsonRoot.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                String body = response.getException().toString();
                Log.e("TAG", "onSuccess: " + body);
            }
        });

    }

    /**
     * Posts the comma-joined ids as "wanted" with the user token to the edit endpoint. Code 200
     * shows the server's msg and finishes without setting a result, since getchoosetype reads the
     * saved list back from the server next time. Any other code shows msg and leaves the screen
     * open for another try. A non-JSON body or a network error is only logged.
     */
    public void update(String ids) {

        HashMap<String, String> params = new HashMap<>();
        params.put("wanted", ids);
        params.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        PostRequest<String> request = OkGo.<String>post(UrlConst.editwanted)
                .tag(this)
                .params(params);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                String body = response.body();
                Log.e("TAG", "onSuccess: " + body);
                JSONObject jsonRoot = null;
                try {
                    jsonRoot = new JSONObject(body);
                } catch (JSONException e) {
                    return;
                }
                try {
                    if (jsonRoot.getInt("code") == 200) {

                        Toast.makeText(ServiceTypeXiugaiActivity.this, jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show();


                        finish();
                    } else {
                        Toast.makeText(ServiceTypeXiugaiActivity.this, jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                String body = response.getException().toString();
                Log.e("TAG", "onSuccess: " + body);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
