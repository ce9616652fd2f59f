/*
 * Screen for entering a new delivery address and posting it to the server. The address has a name,
 * a phone number, a six-character postal code, a province/city/area chosen from a three-level
 * picker, and a street line. On creation it fetches region data and caches the raw body in
 * SharedPreferences, falling back to that cache when the request fails. initNetData turns the data
 * into three parallel lists for the picker and sets isLoaded, which unlocks the picker. The save
 * button runs a chain of checks before addAddress sends the form with the stored token; a
 * CheckTokenMessage event repeats that send without the progress dialog.
 */
package com.zalnofen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.CityData;
import com.zalnofen.util.CheckPhoneNumberUtil;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_youbian)
    TextView tvYoubian;
    @BindView(R.id.et_youbian)
    EditText etYoubian;
    @BindView(R.id.et_city)
    TextView etCity;
    @BindView(R.id.iv_in)
    ImageView ivIn;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.top_view)
    View topView;
    private CityData cityData;
    /**
     * Province entries from the region data; index p here matches index p in options2Items and
     * options3Items.
     */
    private List<CityData.DataBean.ChildBeanXX> options1Items = new ArrayList<>();
    /**
     * City names per province: options2Items.get(p).get(c) is the name of city c in province p.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Area names per province and city; a city with no areas holds a single empty string, so the
     * picker's third column always has an entry.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    private Handler mHandler = new Handler();
    /**
     * Full region text shown in etCity, built as province + city + area names joined with no
     * separator.
     */
    String address;
    private List<CityData.DataBean.ChildBeanXX> child;
    /**
     * Set only by initNetData; onClick refuses to open the picker until it is true.
     */
    private boolean isLoaded = false;
    /**
     * Filled by the picker's selection callback and sent by addAddress; saving is blocked while
     * etCity is empty, and only that callback fills etCity, so these are set before any save.
     */
    private String provinceId, cityId, areaId, provincename, cityname, areaname;
    private MProgressDialog mMProgressDialog;
    /**
     * Builds the progress dialog that addAddress shows; touching outside cancels it, and
     * dismissing it clears any pending mHandler callbacks.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();
    }
    @Override
    public int getLayout() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Uses topView as the status bar placeholder and asks for dark status bar text.
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true,0.2f).init();
    }

    @Override
    public void initView() {
        // Must run before any addAddress call, because addAddress shows and dismisses
        // mMProgressDialog.
        configDialogDefault();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run several times in the activity's life; the check avoids a second register
        // call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(AddAddressActivity.this)) {
            EventBus.getDefault().register(AddAddressActivity.this);
        }
    }

    /**
     * Runs on the main thread whenever a CheckTokenMessage is posted; it repeats the save with
     * retrying set, so the progress dialog is not shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        retrying = true;
        addAddress();
    }
    @Override
    public void initData() {
        // Region data is requested once each time the screen is created; the picker stays locked
        // until the data arrives or the cache is read.
        getCityData();
    }

    /**
     * Turns the children of the first top-level entry into the three picker lists. Example: a
     * province with city A (areas x, y) and city B (no areas) adds ["A","B"] to options2Items and
     * [["x","y"],[""]] to options3Items.
     */
    private void initNetData() {
        CityData.DataBean dataBean = cityData.getData().get(0);
        List<CityData.DataBean.ChildBeanXX> child = dataBean.getChild();
        //  省
        options1Items = child;
        //遍历省份
        for (int i = 0; i < child.size(); i++) {
            //该省所有城市名称
            ArrayList<String> CityList = new ArrayList<>();
            //该省所有地区数据
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c = 0; c < child.get(i).getChild().size(); c++) {
                //省对应城市名称
                String CityName = child.get(i).getChild().get(c).getName();
                //添加该省所有的城市
                CityList.add(CityName);

                //该城市对应所有地区数据
                ArrayList<String> City_AreaList = new ArrayList<>();
                // An empty area list gets one empty name, so index 0 of the third column is always
                // valid for that city.
                if (child.get(i).getChild().get(c) == null ||
                        child.get(i).getChild().get(c).getChild().size() == 0) {
                    City_AreaList.add("");
                } else {
                    for (int d = 0; d < child.get(i).getChild().get(c).getChild().size(); d++) {
                        //该城市某地区名称
                        String AreaName = child.get(i).getChild().get(c).getChild().get(d).getName();
                        //添加该城市的地区
                        City_AreaList.add(AreaName);
                    }
                }
                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
        // Unlocks the picker in onClick.
        isLoaded = true;
    }
    /**
     * Builds and shows a three-column picker over the parallel lists; the callback receives the
     * chosen index in each column.
     */
    private void ShowPickerView() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                address = options1Items.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(options2) +
                        options3Items.get(options1).get(options2).get(options3);
                // IDs come from the parsed tree because the string lists hold names only; the
                // indices line up because initNetData built the lists in the same order.
                List<CityData.DataBean.ChildBeanXX> provinces = cityData.getData().get(0).getChild();

                //拼接对应下标
                provinceId = provinces.get(options1).getId();//省id
                cityId = provinces.get(options1).getChild().get(options2).getId();//市id
                // A city with no areas offers only the empty name, and has no area id.
                areaId = provinces.get(options1).getChild().get(options2).getChild().isEmpty() ? "" : provinces.get(options1).getChild().get(options2).getChild().get(options3).getId();//区，县id

                provincename = options1Items.get(options1).getPickerViewText() ;
                cityname = options2Items.get(options1).get(options2);
                areaname = options3Items.get(options1).get(options2).get(options3);
                LogUtil.e("provinceid="+provinceId+"cityid="+cityId+"areaid="+areaId+"proname="+provincename+"cityname="+cityname+"areaname="+areaname);

                // Filling etCity is what lets the save checks pass the region step.
                etCity.setText(address);
            }
        })

                .setDividerColor(Color.DKGRAY)
                .setSubmitColor(Color.parseColor("#FE9602"))
                .setCancelColor(Color.parseColor("#FE9602"))
                .setTextColorCenter(Color.parseColor("#FE9602"))
                .setContentTextSize(18)
                .build();
        // The three lists must follow the nesting: cities per province, then areas per city per
        // province.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }
    /**
     * Posts with no parameters; tag(this) ties the request to this activity for OkGo's tag-based
     * cancel.
     */
    public void getCityData() {
        Map<String, String> params = new HashMap<>();
        PostRequest<String> mPostRequest = OkGo.<String>post(UrlConst.Getcity)
                .tag(this)
                .params(params);
        mPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Log.e("getCityData", "onSuccess: " + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Only a code of 200 caches the raw body and builds the picker lists; any
                    // other code shows the server's msg and leaves the picker locked.
                    if (code == 200) {
                        SharedPreferences sp = getSharedPreferences("my_sp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("cityData", body);
                        edit.putBoolean("is_get", true);
                        edit.commit();
                        Gson gson = new Gson();
                        cityData = gson.fromJson(body, CityData.class);
                        initNetData();
                    } else {
                        Toast.makeText(AddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                String body = response.body();

                // On network failure the body cached by the last successful fetch is parsed
                // instead, so the picker can still open offline.
                SharedPreferences sp = getSharedPreferences("my_sp", Context.MODE_PRIVATE);
                String cityDataString = sp.getString("cityData", "");
                Gson gson = new Gson();
                cityData = gson.fromJson(cityDataString, CityData.class);
                // 无缓存数据时不解析
                if (cityData != null) {
                    initNetData();
                }
                Log.e("TAG", "onSuccess: " + body);
            }
        });
    }

    @Override
    public void initEvents() {
    }

    /**
     * Handles the three bound clickable views: back, save and the region row.
     */
    @OnClick({R.id.title_back, R.id.tv_save, R.id.rl_address})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Checks run in order and stop at the first failure, each with its own toast: name,
            // phone present, phone format, postal code present, postal code length, region chosen,
            // street address. addAddress is called only when all of them pass.
            case R.id.tv_save://保存地址
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    Toast.makeText(AddAddressActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(etPhone.getText().toString())) {
                        Toast.makeText(AddAddressActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!CheckPhoneNumberUtil.isPhoneNum(etPhone.getText().toString())) {
                            Toast.makeText(AddAddressActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(etYoubian.getText().toString())) {
                                Toast.makeText(AddAddressActivity.this, "请输入邮编", Toast.LENGTH_SHORT).show();
                            } else {
                                // This step checks only that the postal code has exactly six
                                // characters.
                                if (etYoubian.getText().length() != 6) {
                                    Toast.makeText(AddAddressActivity.this, "请填写邮编正确的格式", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (TextUtils.isEmpty(etCity.getText().toString())) {
                                        Toast.makeText(AddAddressActivity.this, "请选择省市区", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (TextUtils.isEmpty(etAddress.getText().toString())) {
                                            Toast.makeText(AddAddressActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                                        } else {
                                            addAddress();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.rl_address:
                // isLoaded is true only after initNetData has filled the lists, so the picker
                // never opens over empty data.
                if (isLoaded) {
                    ShowPickerView();
                } else {
                    ToastUtil.showShort(this, "数据还在加载中");

                }
                break;
        }
    }

    /**
     * 添加地址
     */
    boolean retrying = false;
    /**
     * Sends the form together with the token stored under "user_token"; the region fields come
     * from the last picker selection.
     */
    public void addAddress() {
        if (!retrying) {
            mMProgressDialog.show("请求中");
        }
        PostRequest<String> mPostRequest = OkGo.<String>post(UrlConst.AddAddress)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("username", etName.getText().toString())
                .params("mobile", etPhone.getText().toString())
                .params("province_id", provinceId).params("city_id", cityId).params("area_id", areaId).params("province", provincename).params("city", cityname).params("area", areaname).params("address", etAddress.getText().toString())
                .params("email_code", etYoubian.getText().toString());

        mPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("addAddress", "onSuccess: " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // CheckTokenUtil inspects the reply first; a status of 2 skips the code
                    // handling entirely, while any other status goes on to read code and msg.
                    int tokenStatus = CheckTokenUtil.getmsg(jsonObject, AddAddressActivity.this);
                    Log.e("tag", tokenStatus + "");
                    if (tokenStatus != 2) {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            Toast.makeText(AddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            // On success the screen shows the server's message and then closes.
                            finish();
                        } else {
                            Toast.makeText(AddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Dismisses the dialog on failure as well, so it is closed on both outcomes; the
                // failure is only logged.
                mMProgressDialog.dismiss();
                Log.e("addAddress", "onfail: " + response.getException());
            }
        });
    }

    /**
     * On ACTION_DOWN, hides the soft keyboard when the focused view is a text field and the touch
     * lands outside it, then dispatches normally. Other actions go to the window first and fall
     * back to onTouchEvent.
     */
    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is not null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch point lies strictly outside its
     * rectangle in the window. Example: a field at left 20, top 300, sized 400 by 80, spans x 20
     * to 420 and y 300 to 380, so a touch at (100, 500) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onStart, so events stop reaching the activity once it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(AddAddressActivity.this)){
            EventBus.getDefault().unregister(AddAddressActivity.this);
        }
    }

}
