/*
 * Edits the shop details of the logged-in account. initData posts the stored token to GetShopdata.
 * On code 200 it fills the three fields from "data"; otherwise it toasts msg. The confirm button
 * checks name, phone and address in that order and toasts a prompt for the first empty one. Only
 * when all three have text does it call save, which posts them with the token to Shopdata and
 * closes the screen on code 200. Both requests are tagged with the activity, and network failures
 * are only logged.
 */
package com.zalnofen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 商户资料 of a company account: loaded from GetShopdata, saved with Shopdata. */
public class ZiliaoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.et_shop_name)
    EditText etShopName;
    @BindView(R.id.et_shop_mobile)
    EditText etShopMobile;
    @BindView(R.id.et_shop_address)
    EditText etShopAddress;

    @Override
    public int getLayout() {
        return R.layout.activity_ziliao;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("商户资料");
    }

    @Override
    public void initData() {
        // The fields stay empty until this response arrives. A confirm pressed before then checks
        // and sends only what the user has typed.
        OkGo.<String>post(UrlConst.GetShopdata)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // getInt throws JSONException when code is missing or not a number, so
                            // the catch below runs and no field is filled.
                            if (jsonObject.getInt("code") == 200) {
                                // getJSONObject also throws if data is absent or not an object, so
                                // no fields are filled and no toast is shown.
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optString gives "" for a missing key, so an absent field leaves
                                // its box empty instead of aborting the other two.
                                etShopName.setText(data.optString("shop_name"));
                                etShopMobile.setText(data.optString("shop_mobile"));
                                etShopAddress.setText(data.optString("shop_address"));
                            } else {
                                ToastUtil.showShort(ZiliaoActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("seeshopdata--failed--" + response.getException());
                    }
                });
    }

    @OnClick({R.id.title_back, R.id.determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.determine:
                // Checks stop at the first empty field. For example, with both name and address
                // empty, only the name prompt appears. TextUtils.isEmpty is false for text that is
                // only spaces, so such a value passes.
                if (TextUtils.isEmpty(etShopName.getText().toString())) {
                    ToastUtil.showShort(this, "请输入商户名称");
                } else if (TextUtils.isEmpty(etShopMobile.getText().toString())) {
                    ToastUtil.showShort(this, "请输入联系电话");
                } else if (TextUtils.isEmpty(etShopAddress.getText().toString())) {
                    ToastUtil.showShort(this, "请输入商户地址");
                } else {
                    save();
                }
                break;
        }
    }

    /**
     * Sends the current field texts untrimmed. The server's msg is toasted before the code decides
     * whether the screen closes.
     */
    private void save() {
        OkGo.<String>post(UrlConst.Shopdata)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("shop_name", etShopName.getText().toString())
                .params("shop_mobile", etShopMobile.getText().toString())
                .params("shop_address", etShopAddress.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            ToastUtil.showShort(ZiliaoActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 200) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure is only logged; the screen stays open with the user's
                        // input intact.
                        LogUtil.e("editshopdata--failed--" + response.getException());
                    }
                });
    }
}
