/*
 * Shows the work-type list from the sort endpoint as selectable rows and returns the user's choice
 * to the calling screen. initData reads "type" and an int array "id" from the Intent. It then
 * calls getData, which fetches the list with type "1" and, when that array is present, marks rows
 * by position before handing them to ServiceTypeAdapter. Tapping btn_complete reads the rows back
 * from the adapter and builds comma-joined ids and titles plus a 0/1 flag per row. These are
 * returned with result code 1. The returned "id" array has the same layout initData reads, so a
 * caller can pass it back in to reopen the screen with the same picks.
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
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.adapter.ServiceTypeAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FaBuSort;
import com.zalnofen.util.LogUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeActivity extends BaseActivity {

    private Intent intent;
    private String type;
    private ServiceTypeAdapter serviceTypeAdapter;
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
    /**
     * One entry per adapter row, 1 for selected and 0 otherwise, rebuilt on every btn_complete tap
     * and returned as the "id" extra.
     */
    private int[] selectedFlags;
    /**
     * Flags from the caller's "id" extra, laid out like selectedFlags, used to restore an earlier
     * selection.
     */
    private int[] previousFlags;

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
            // previousFlags stays null when the array is absent, which getData treats as no
            // earlier selection.
            previousFlags = getIntent().getExtras().getIntArray("id");
        }


        // getData is asynchronous; rows appear only once its success callback runs.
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
    @OnClick({R.id.title_back,  R.id.btn_complete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_complete:

                // New builders on each tap, so a second tap after the empty-choice toast does not
                // append to text from the first attempt.
                builder = new StringBuilder();
                serviceType = new StringBuilder();
                List<FaBuSort.DataBean> list = serviceTypeAdapter.getList();
                selectedFlags=new int[list.size()];
                // A row counts as chosen only when getSelected() is exactly "1". Example: rows
                // with ids 3, 5 and 9 marked "1", "2" and "1" give builder "3,9,", the titles of
                // rows 0 and 2, and flags [1,0,1].
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSelected().equals("1")) {
                        builder.append(list.get(i).getId() + ",");
                        selectedFlags[i]=1;
                        serviceType.append(list.get(i).getTitle()+",");
                    }else{
                        selectedFlags[i]=0;
                    }
                }

                String joinedIds=builder.toString();
                String joinedTitles=serviceType.toString();
                // Nothing chosen leaves builder empty, so a toast asks for a choice and the screen
                // stays open.
                if (TextUtils.isEmpty(joinedIds)) {
                    Toast.makeText(this, "请选择工作意向", Toast.LENGTH_SHORT).show();
                } else {
                    // Drops the trailing comma, turning "3,9," into "3,9"; the emptiness check
                    // above guarantees at least one character to cut.
                    String chooseIds=joinedIds.substring(0, joinedIds.length() - 1);
                    String type=joinedTitles.substring(0, joinedTitles.length() - 1);
                    LogUtil.e(chooseIds);
                    Intent intent = new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putIntArray("id",selectedFlags);
                    intent.putExtra("chooseIds",chooseIds);
                    intent.putExtra("type",type);
                    intent.putExtra("nums",certificateNums);
                    intent.putExtras(bundle);
                    // Result code 1, not RESULT_OK, so the caller must match on 1 to read these
                    // extras.
                    setResult(1, intent);
                    finish();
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
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Log.e("TAG", "onSuccess: " + body);
                JSONObject jsonRoot = null;
                try {
                    // A body that isn't JSON ends the callback without giving the adapter any
                    // rows.
                    jsonRoot = new JSONObject(body);
                } catch (JSONException e) {
                    return;
                }
                try {
                    if (jsonRoot.getInt("code") == 200) {
                        faBuSort = new Gson().fromJson(body, FaBuSort.class);

                        // Restores the selection by position: previousFlags[i] sets row i of the
                        // fresh list, with 0 becoming "2" and any other value becoming "1". Flags
                        // past the rows the server returns now (a type removed since) are dropped.
                        if(previousFlags!=null&&previousFlags.length>0){
                            for (int i=0;i<previousFlags.length&&i<faBuSort.getData().size();i++){
                                if (previousFlags[i]==0){
                                    faBuSort.getData().get(i).setSelected("2");
                                }else {
                                    faBuSort.getData().get(i).setSelected("1");
                                }
                            }
                        }


                        // The adapter gets true only when earlier flags were applied above, and
                        // false for a fresh list.
                        if(previousFlags!=null&&previousFlags.length>0){
                            serviceTypeAdapter.setList(faBuSort.getData(),true);
                        }else{
                            serviceTypeAdapter.setList(faBuSort.getData(),false);
                        }

                    } else {
                        Toast.makeText(ServiceTypeActivity.this, jsonRoot.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                // Only logs the exception; the adapter receives no rows on a failed request.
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
