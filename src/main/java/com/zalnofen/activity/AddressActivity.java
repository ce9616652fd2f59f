/*
 * Lists the signed-in user's addresses and reloads them from the server on every onResume, so an
 * address added in AddAddressActivity shows up on return. Each row's checkbox and delete label
 * post through change, which shows the server's message and reloads the list. With tag "1",
 * tapping a row returns its name, mobile and full address as result 1 and closes the screen;
 * otherwise row taps do nothing. The adapter reads the activity's list field, which getList
 * replaces with a new list on each successful load.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.AddressBean;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址: the user's addresses (AddressList). Each row can be made the default (EditAddress) or
 * deleted (DelAddress); the add button opens AddAddressActivity. With tag "1" a tapped row is
 * handed back to the caller as result 1 (username, mobile, address).
 */
public class AddressActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;

    /**
     * Read once in initView. Only the value "1" turns on selection mode; any other value, or no
     * extra, gives the plain list.
     */
    private String tag;
    /**
     * Starts empty so the adapter reports zero rows before the first load. getList assigns a new
     * list here rather than filling this one, and the adapter sees it because it reads the field
     * on every call.
     */
    private List<AddressBean.DataBean> list = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.activity_address;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        tag = getIntent().getStringExtra("tag");
        titleTitle.setText("1".equals(tag) ? "选择收货地址" : "收货地址");
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new AddressAdapter());
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        // Loading here rather than in initData fetches the list again each time the screen comes
        // back to the front.
        super.onResume();
        getList();
    }

    @OnClick({R.id.title_back, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_add:
                startActivity(new Intent(this, AddAddressActivity.class));
                break;
        }
    }

    private void getList() {
        OkGo.<String>post(UrlConst.AddressList)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only code 200 replaces the rows; any other code shows the server's
                            // msg and keeps the current rows. The body is parsed twice: as JSON
                            // for the code, then by Gson into AddressBean.
                            if (jsonObject.getInt("code") == 200) {
                                list = new Gson().fromJson(response.body(), AddressBean.class).getData();
                                rv.getAdapter().notifyDataSetChanged();
                            } else {
                                ToastUtil.showShort(AddressActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // If the body is not JSON or lacks code or msg, the error is only
                            // printed and the list stays as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("addressList--failed--" + response.getException());
                    }
                });
    }

    /** Posts a change of one address (EditAddress or DelAddress), then reloads the list. */
    private void change(String url, AddressBean.DataBean bean) {
        // Edit and delete send the same parameters, including is_default "1"; only the url decides
        // which change is made.
        OkGo.<String>post(url)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("id", bean.getId())
                .params("is_default", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            ToastUtil.showShort(AddressActivity.this, new JSONObject(response.body()).getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reloads whatever the server answered, so each checkbox ends up with the
                        // server's is_default rather than the state set by the tap.
                        getList();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("address--failed--" + response.getException());
                    }
                });
    }

    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(AddressActivity.this).inflate(R.layout.item_address, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row's bean is captured as final, so each listener below acts on this address and
            // not on whatever later fills the same position.
            final AddressBean.DataBean bean = list.get(position);
            holder.tvName.setText(bean.getUsername() + "  " + bean.getMobile());
            holder.tvAddress.setText(bean.getFullAddress());
            // The default flag is a string, and only "1" checks the box.
            holder.cbDefault.setChecked("1".equals(bean.getIs_default()));
            holder.cbDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(UrlConst.EditAddress, bean);
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(UrlConst.DelAddress, bean);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the selection only when the screen was opened with tag "1"; the
                    // caller reads the username, mobile and address extras under result code 1.
                    if ("1".equals(tag)) {
                        Intent intent = new Intent();
                        intent.putExtra("username", bean.getUsername());
                        intent.putExtra("mobile", bean.getMobile());
                        intent.putExtra("address", bean.getFullAddress());
                        setResult(1, intent);
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Finds the four row views once per inflated row, so binding only sets text and listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvAddress, tvDelete;
            CheckBox cbDefault;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvAddress = itemView.findViewById(R.id.tv_address);
                tvDelete = itemView.findViewById(R.id.tv_delete);
                cbDefault = itemView.findViewById(R.id.cb_default);
            }
        }
    }
}
