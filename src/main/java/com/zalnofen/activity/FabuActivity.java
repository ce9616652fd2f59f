/*
 * Builds and submits a post in one of two forums: forum 1 (rbGongzuo, with a short or long work
 * type and a picked address) or forum 2 (rbWupin, with a price). On startup it parses four JSON
 * assets on a background thread for the time and money pickers. It also asks the server for the
 * category list, the posting fee and whether this user may post free, and starts a one-shot AMap
 * location fix. Radio clicks switch which fields are visible and which category type getSort
 * requests, while pickers, the image selector and LocationActivity fill in the fields. The submit
 * button checks the visible fields and builds a FaBuBean in faBu. That bean either goes to
 * FabuMoneyActivity or, when isFreeSend is set, becomes a multipart post through isFreeFaBu and
 * then sendNet, which must run in that order because they share the hashMap and files fields.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FaBuBean;
import com.zalnofen.entity.FaBuSort;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.entity.ShichangBean;
import com.zalnofen.util.DensityUtil;
import com.zalnofen.util.GetJsonDataUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FabuActivity extends BaseActivity {


    @BindView(R.id.tv_fenlei)
    TextView tvFenlei;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv1)
    ImageView iv1;
    @BindView(R.id.iv2)
    ImageView iv2;
    @BindView(R.id.iv3)
    ImageView iv3;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_time)
    EditText etTime;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.et_price)
    EditText etPrice;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_xiangxi)
    EditText etXiangxi;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.ll)
    LinearLayout ll;
    /**
     * Holds the last PictureSelector result; it is passed back through selectionMedia so the
     * gallery reopens with that image preselected, and each new result replaces it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Compressed file path of the latest pick; this path, not the original one, is stored in the
     * slot fields and later uploaded.
     */
    private String compressPath;
    /**
     * Per-slot upload paths, null until that slot gets an image; faBu copies only the non-empty
     * ones into the bean.
     */
    private String firstImagePath;
    private String secondImagePath;
    private String thirdImagePath;
    /**
     * Slot (1, 2 or 3) that the pending image pick belongs to; while it is -1 a picker result
     * stores nothing.
     */
    private int whoChoose = -1;


    /**
     * Shared by the time and money pickers; each opening builds a new picker that replaces the
     * previous one.
     */
    private OptionsPickerView pvOptions;
    /**
     * These four beans are written on the parsing thread and read on the main thread only after
     * MSG_LOAD_SUCCESS has set isLoaded.
     */
    private ShichangBean shichangBean;
    private ShichangBean shichangNameBean;
    private ShichangBean minSalaryBean;
    private ShichangBean maxSalaryBean;
    //是否已经加载好了json
    private boolean isLoaded = false;

    /**
     * Message codes for mHandler: MSG_LOAD_DATA starts the parsing thread and MSG_LOAD_SUCCESS
     * marks the picker data as ready.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Once this is non-null, a later MSG_LOAD_DATA starts no second parsing thread.
     */
    private Thread thread;

    @BindView(R.id.llv)
    View llv;
    @BindView(R.id.v)
    View v;
    @BindView(R.id.v_mobile)
    View vMobile;
    @BindView(R.id.vadd)
    View vadd;
    @BindView(R.id.v_price)
    View vPrice;
    @BindView(R.id.v_time)
    View vTime;
    @BindView(R.id.v_money)
    View vMoney;
    @BindView(R.id.ll_work)
    LinearLayout llWork;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rb_gongzuo)
    RadioButton rbGongzuo;
    @BindView(R.id.rb_wupin)
    RadioButton rbWupin;
    @BindView(R.id.v_weight)
    View vWeight;
    @BindView(R.id.rb_short)
    RadioButton rbShort;
    @BindView(R.id.rb_long)
    RadioButton rbLong;
    /**
     * Height given to the vWeight spacer in forum 2 mode; it is computed once in initView.
     */
    int height;
    /**
     * Picker texts of the long-term salary range; faBu sends them as salary_one and salary_two.
     */
    private String salary_one;
    private String salary_two;
    /**
     * Coordinates returned by LocationActivity together with the address; only forum 1 posts use
     * them, while forum 2 uses aLongitude and aLatitude.
     */
    private String mLongitude;
    private String mLatitude;
    /**
     * Parsed long-term salary bounds; both stay 0 until a long-term pick is made, so the ordering
     * check at submit passes when nothing was picked.
     */
    int minSalary;
    int maxSalary;
    private String address;
    private String workTime;
    /**
     * Category id sent as category_id; getSort sets it to the first category and the category
     * picker overwrites it.
     */
    private String sortId;
    /**
     * Posting fee text from getFaBuMoney; it stays null until a response with code 200 arrives,
     * and it travels in the bean and to the success screen.
     */
    private String payMoney;

    @Override
    public int getLayout() {
        return R.layout.activity_fabu;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    /**
     * Starts all background work for the screen: JSON parsing, the fee request, the location fix
     * and the free-posting check, then sets the short-term defaults.
     */
    @Override
    public void initView() {
        // Going through the handler instead of starting a thread here lets the null check in
        // handleMessage guarantee that only one parsing thread exists.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        // Screen height minus status bar minus 591.5 dp. For example, a 1920 px screen with a 72
        // px status bar, where dip2px gives 1775 px, yields 1920 - 72 - 1775 = 73 px.
        height = DensityUtil.getScreenHeight(this)-DensityUtil.getStatusHeight(this)-(DensityUtil.dip2px(this,591.5f));

        getFaBuMoney();
        initLocation();
        etPrice.setHint("请输入待遇");
        //菊花提示框
        configDialogDefault();
        isBondMoney();
        Intent intent = getIntent();
        // Extra passed by the launching screen; it is null when absent and is copied unchanged
        // into the bean by faBu.
        money = intent.getStringExtra("money");

        // Starts in short-term mode, which matches the short-term layout that rb_gongzuo also
        // restores.
        rbShort.setChecked(true);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is tied to
     * the main looper; handleMessage therefore runs on the main thread even when the parsing
     * thread posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 在子线程中解析json数据
                                initJsonData();
                            }
                        });
                        thread.start();

                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    // The only place isLoaded becomes true; it runs after all four beans were
                    // assigned, so the picker clicks never read half-parsed data.
                    isLoaded = true;
                    break;
            }
        }
    };


    /**
     * 菊花默认提示框
     */
    private MProgressDialog mMProgressDialog;
    private boolean freeFaBu;

    /**
     * Must run before sendNet, which calls show on this dialog. Its dismiss listener removes every
     * pending message and callback queued on mHandler.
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
    protected void onStart() {
        super.onStart();
        // The check lets onStart run again after the activity was stopped without registering
        // twice, which EventBus would reject; onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {//没注册就注册
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        // Loads the categories for whichever forum radio is checked when the screen starts.
        getSort();
    }

    /**
     * Runs on the parsing thread. MSG_LOAD_SUCCESS is sent only after all four Gson parses have
     * returned, so if any read or parse throws, isLoaded stays false and the money and time fields
     * keep showing the loading toast.
     */
    private void initJsonData() {//解析数据

        //获取json文件数据

        String shichang = new GetJsonDataUtil().getJson(this, "shichang.json");
        String shichangname = new GetJsonDataUtil().getJson(this, "shichangName.json");
        String minSalaryJson = new GetJsonDataUtil().getJson(this, "money.json");
        String maxSalaryJson = new GetJsonDataUtil().getJson(this, "moneyy.json");

        shichangBean = new Gson().fromJson(shichang, ShichangBean.class);
        minSalaryBean = new Gson().fromJson(minSalaryJson, ShichangBean.class);
        maxSalaryBean = new Gson().fromJson(maxSalaryJson, ShichangBean.class);
        shichangNameBean = new Gson().fromJson(shichangname, ShichangBean.class);
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Two independent columns (setLinkage false with setNPicker), both starting at their first
     * entry. On confirm, the picker text of the chosen duration and the bankName of the chosen
     * unit are joined with no separator; picking entry 2 and entry 0 stores durationList[2] text +
     * unitList[0] bankName in workTime and in etTime.
     */
    private void initOptionPickerTime(final List<ShichangBean.DataBean> durationList, final List<ShichangBean.DataBean> unitList) {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                workTime = durationList.get(options1).getPickerViewText() + unitList.get(options2).getBankName();
                etTime.setText(workTime);
            }
        })
                .setContentTextSize(18)
                .setSelectOptions(0, 0)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.parseColor("#FE9602"))
                .setDividerColor(Color.DKGRAY)
                .setSubmitColor(Color.parseColor("#FE9602"))
                .setTextColorCenter(Color.parseColor("#FE9602"))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setLinkage(false)
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();

        //不联动的两级数据
        pvOptions.setNPicker(durationList, unitList);
        pvOptions.show();
    }


    /**
     * The column count follows the work type: in short-term mode there is one column of minimum
     * values, in long-term mode two independent columns for the minimum and maximum.
     */
    private void initOptionPickerMoney(final List<ShichangBean.DataBean> minSalaryList, final List<ShichangBean.DataBean> maxSalaryList) {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (rbLong.isChecked()) {
                    salary_one = minSalaryList.get(options1).getPickerViewText();
                    salary_two = maxSalaryList.get(options2).getPickerViewText();
                    String money = minSalaryList.get(options1).getPickerViewText() + "～" + maxSalaryList.get(options2).getBankName();
                    etMoney.setText(money);
                    // parseInt requires the picker texts in money.json and moneyy.json to be plain
                    // integers; any other text throws NumberFormatException here.
                    minSalary = Integer.parseInt(salary_one);
                    maxSalary = Integer.parseInt(salary_two);
                    // Picking 5000 and 3000 shows the warning, but etMoney already holds the text
                    // and minSalary and maxSalary keep 5000 and 3000, so the same check in
                    // title_more blocks submission until a valid pair is picked.
                    if (minSalary > maxSalary) {
                        ToastUtil.showShort(FabuActivity.this, "最高薪水不能低于最低薪水");
                        return;
                    }
                }
                // Short-term mode uses only the first column; salary_one and salary_two are not
                // touched here.
                if (rbShort.isChecked()) {
                    String money = minSalaryList.get(options1).getPickerViewText();
                    etMoney.setText(money);
                }

            }
        })
                .setContentTextSize(18)
                .setSelectOptions(0, 0)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.parseColor("#FE9602"))
                .setDividerColor(Color.DKGRAY)
                .setSubmitColor(Color.parseColor("#FE9602"))
                .setTextColorCenter(Color.parseColor("#FE9602"))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setLinkage(false)
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();
        // If neither work-type radio is checked, no data is set before show.
        if (rbShort.isChecked()) {
            pvOptions.setPicker(minSalaryList);//添加数据 1级
        } else if (rbLong.isChecked()) {
            pvOptions.setNPicker(minSalaryList, maxSalaryList);//添加数据 2级
        }

        pvOptions.show();
    }


    private OptionsPickerView pvOtionsSort;

    /**
     * Uses a custom layout, so the built-in buttons are replaced by tv_finish and tv_cancel wired
     * below.
     */
    private void initOptionPickerSort(final List<FaBuSort.DataBean> sortList) {
        pvOtionsSort = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String sort = sortList.get(options1).getPickerViewText();
                sortId = sortList.get(options1).getId();
                tvFenlei.setText(sort);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        TextView ivCancel = v.findViewById(R.id.tv_cancel);


                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onOptionsSelect with the current wheel
                                // position, which sets sortId and tvFenlei; it must come before
                                // dismiss so the choice is delivered.
                                pvOtionsSort.returnData();
                                pvOtionsSort.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the picker, so sortId keeps its previous
                                // value.
                                pvOtionsSort.dismiss();
                            }
                        });

                    }
                })
                .build();
        pvOtionsSort.setPicker(sortList);//添加数据 1级
        pvOtionsSort.show();
    }

    private String money;
    private String type;
    private boolean isOne = true;
    private boolean isOnClcik = false;
    private List<String> files = new ArrayList<>();
    private HashMap hashMap;


    /**
     * Posts the forum type and, on code 200, takes the first category as the default; when the
     * request came from a rl_sort click, it also opens the category picker with the full list.
     */
    public void getSort() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The radio click cases set the checked state before calling this method, so the request
        // carries the newly chosen type. If neither radio is checked, no type is sent.
        if (rbGongzuo.isChecked()) {
            hashMap.put("type", "1");
        } else if (rbWupin.isChecked()) {
            hashMap.put("type", "2");
        }
        PostRequest<String> request = (PostRequest) OkGo.post(UrlConst.Sort)
                .tag(this);

        request.params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        FaBuSort faBuSort = new Gson().fromJson(response.body(), FaBuSort.class);
                        // isOnClcik is true only after a rl_sort click; responses to the startup
                        // call and to radio switches just reset the default, and the flag is
                        // cleared either way.
                        if (isOnClcik) {
                            initOptionPickerSort(faBuSort.getData());
                        }
                        isOnClcik = false;
                        // The response must hold at least one category. This default is written
                        // right after the picker is shown, and a later confirm in the picker
                        // overwrites it through its listener.
                        sortId = faBuSort.getData().get(0).getId();
                        tvFenlei.setText(faBuSort.getData().get(0).getTitle());

                        isOne = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // On failure the previous category text and sortId stay in place.
            @Override
            public void onError(Response<String> response) {

            }
        });


    }

    /**
     * Copies the form into a FaBuBean. Which fields get copied depends on the forum radio and, for
     * forum 1, on the work-type radio.
     */
    public void faBu() {
        FaBuBean fabuBean = new FaBuBean();
        HashMap<String, String> hashMap = new HashMap<>();
        //支付的跳转界面成功后所需要的信息
        fabuBean.setPayMoney(payMoney);
        // Forum 1 uses the coordinates that came back with the LocationActivity address, not the
        // device fix.
        if (rbGongzuo.isChecked()) {
            fabuBean.setLng(mLongitude);
            fabuBean.setLat(mLatitude);
            hashMap.put("forum", "1");
            fabuBean.setForum("1");
            // Short-term work sends the meet time from the time picker and the price text;
            // long-term work sends the salary range.
            if (rbShort.isChecked()) {
                fabuBean.setWork_type("1");
                fabuBean.setMeet_time(workTime);
                fabuBean.setPrice(etPrice.getText().toString());
            } else if (rbLong.isChecked()) {
                fabuBean.setWork_type("2");
                fabuBean.setSalary_one(salary_one);
                fabuBean.setSalary_two(salary_two);
            }
            fabuBean.setSalary_one(salary_one);
            fabuBean.setAddress(tvAddress.getText().toString());
        } else if (rbWupin.isChecked()) {
            // Forum 2 uses the device coordinates from the AMap listener or the sticky
            // LocationMessage; they are null if neither has arrived yet.
            fabuBean.setLng(aLongitude);
            fabuBean.setLat(aLatitude);
            fabuBean.setForum("2");
            fabuBean.setPrice(etPrice.getText().toString());
        }

        fabuBean.setMoney(money);
        fabuBean.setTitle(etTitle.getText().toString());
        fabuBean.setMobile(etMobile.getText().toString());
        fabuBean.setContent(etContent.getText().toString());
        fabuBean.setCategory_id(sortId);
        // Only filled slots are set, so the bean's image getters stay null for empty slots, which
        // isFreeFaBu relies on when rebuilding files.
        if (!TextUtils.isEmpty(firstImagePath)) {
            fabuBean.setIv1(firstImagePath);
        }
        if (!TextUtils.isEmpty(secondImagePath)) {
            fabuBean.setIv2(secondImagePath);
        }
        if (!TextUtils.isEmpty(thirdImagePath)) {
            fabuBean.setIv3(thirdImagePath);
        }

        // isFreeSend stays false until the isBondMoney response says "1", so a submit made before
        // that response goes to the paid screen.
        if (isFreeSend) {
            isFreeFaBu(fabuBean);
        } else {

            // The whole bean, including payMoney, is handed to FabuMoneyActivity, which takes over
            // the posting from here.
            Intent intent = new Intent(this, FabuMoneyActivity.class);
            intent.putExtra("fabuBean", fabuBean);
            startActivity(intent);
        }

    }

    @OnClick({R.id.title_more, R.id.title_back, R.id.tv_fenlei, R.id.iv1, R.id.iv2,
            R.id.iv3, R.id.rb_short, R.id.rb_long, R.id.rb_gongzuo, R.id.rb_wupin,
            R.id.et_money, R.id.et_time, R.id.rl_sort, R.id.tv_address})
    public void onViewClicked(View view) {
        // The spacer's params are read on every click but are changed only by the four radio
        // cases.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vWeight.getLayoutParams();
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_more:
                // Checks run in a fixed order; the first failure shows its toast and stops, so
                // only one message is shown per tap.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    ToastUtil.showShort(this, "请输入标题");
                    return;
                }
                // Each visibility test makes the check apply only to fields shown in the current
                // mode, for example etTime only in short-term forum 1.
                if (etTime.getVisibility() == View.VISIBLE & TextUtils.isEmpty(etTime.getText().toString())) {
                    ToastUtil.showShort(this, "请输入工作时长");
                    return;
                }
                if (etMoney.getVisibility() == View.VISIBLE & TextUtils.isEmpty(etMoney.getText().toString())) {
                    ToastUtil.showShort(this, "请输入待遇");
                    return;
                }
                if (etPrice.getVisibility() == View.VISIBLE & TextUtils.isEmpty(etPrice.getText().toString())) {
                    ToastUtil.showShort(this, "请输入价格");
                    return;
                }
                // The number must be exactly 11 characters, so a 10-character entry is rejected
                // here.
                if (etMobile.getVisibility() == View.VISIBLE & etMobile.getText().toString().length() != 11) {
                    ToastUtil.showShort(this, "请输入正确的手机号码");
                    return;
                }
                if (etMobile.getVisibility() == View.VISIBLE & TextUtils.isEmpty(etMobile.getText().toString())) {
                    ToastUtil.showShort(this, "请输入手机号");
                    return;
                }
                if (tvAddress.getVisibility() == View.VISIBLE & TextUtils.isEmpty(tvAddress.getText().toString())) {
                    ToastUtil.showShort(this, "请输入工作地址");
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtil.showShort(this, "请输入内容");
                    return;
                }
                // files counts picks, including repeat picks for the same slot, and images are not
                // required in long-term mode, where ll is hidden.
                if (files.size() == 0&&!rbLong.isChecked()) {
                    LogUtil.e("ssss"+files.size());
                    ToastUtil.showShort(this, "请上传图片");
                    return;
                }
                // Relies on the values stored by the money picker; with no pick both are 0 and the
                // check passes.
                if (rbLong.isChecked()&&minSalary>maxSalary) {
                    ToastUtil.showShort(this, "最高薪水不能低于最低薪水");
                    return;
                }

                faBu();
                break;
            case R.id.et_money:
                // Until MSG_LOAD_SUCCESS is handled, minSalaryBean and maxSalaryBean may still be
                // null, so the picker is not opened.
                if (isLoaded) {
                    initOptionPickerMoney(minSalaryBean.getData(), maxSalaryBean.getData());
                } else {
                    ToastUtil.showShort(this, "加载数据中");
                }
                break;

            case R.id.tv_address:
                // Without coarse location permission it asks for it with request code 200 and lets
                // onRequestPermissionsResult open LocationActivity; with permission it opens
                // LocationActivity at once with request code 1.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            200);
                } else {
                    Intent intent = new Intent(this, LocationActivity.class);
                    startActivityForResult(intent, 1);

                }
                break;
            case R.id.iv1:
                chooseImage();
                // Setting whoChoose after launching the gallery is still in time, because the
                // result only arrives later in onActivityResult.
                whoChoose = 1;
                break;
            case R.id.iv2:
                chooseImage();
                whoChoose = 2;
                break;
            case R.id.iv3:
                chooseImage();
                whoChoose = 3;
                break;
            case R.id.rb_gongzuo:
                // Collapses the spacer, sets the radios before getSort so type 1 is requested, and
                // restores the short-term forum 1 layout with the time, price, address and mobile
                // rows.
                lp.height = 0;
                vWeight.setLayoutParams(lp);
                rbGongzuo.setChecked(true);
                rbWupin.setChecked(false);
                getSort();
                etPrice.setHint("请输入待遇");
                llWork.setVisibility(View.VISIBLE);
                llv.setVisibility(View.VISIBLE);
                rbShort.setChecked(true);
                rbLong.setChecked(false);
                ll.setVisibility(View.VISIBLE);
                etPrice.setVisibility(View.VISIBLE);
                vPrice.setVisibility(View.VISIBLE);
                etTime.setVisibility(View.VISIBLE);
                vTime.setVisibility(View.VISIBLE);
                etMoney.setVisibility(View.GONE);
                vMobile.setVisibility(View.VISIBLE);
                vMoney.setVisibility(View.GONE);
                tvAddress.setVisibility(View.VISIBLE);
                etXiangxi.setVisibility(View.VISIBLE);
                vadd.setVisibility(View.VISIBLE);
                v.setVisibility(View.VISIBLE);

                etContent.setHint("请输入工作内容");
                break;
            case R.id.rb_wupin:
                // Gives the spacer the height from initView, shows only the price and image rows,
                // and requests type 2 categories.
                lp.height = height;
                vWeight.setLayoutParams(lp);
                etPrice.setHint("请输入价格");
                rbWupin.setChecked(true);
                rbGongzuo.setChecked(false);
                // Clearing rbLong makes the image requirement at submit apply to forum 2 posts.
                rbLong.setChecked(false);
                getSort();
                llWork.setVisibility(View.GONE);
                llv.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                etPrice.setVisibility(View.VISIBLE);
                vPrice.setVisibility(View.VISIBLE);
                etTime.setVisibility(View.GONE);
                vTime.setVisibility(View.GONE);

                etMoney.setVisibility(View.GONE);
                vMoney.setVisibility(View.GONE);
                tvAddress.setVisibility(View.GONE);
                etXiangxi.setVisibility(View.GONE);
                vadd.setVisibility(View.GONE);
                vMobile.setVisibility(View.GONE);
                etContent.setHint("物品详情");
                break;
            case R.id.rb_short:
                // Shows time and price and hides the salary field; rbLong is cleared first so the
                // pickers and faBu see only one work type.
                lp.height = 0;
                vWeight.setLayoutParams(lp);
                rbLong.setChecked(false);
                rbShort.setChecked(true);
                etMoney.setVisibility(View.GONE);
                vMoney.setVisibility(View.GONE);
                etPrice.setVisibility(View.VISIBLE);
                vPrice.setVisibility(View.VISIBLE);
                etTime.setVisibility(View.VISIBLE);
                vTime.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_long:
                // Hides the image row ll and the price and time rows and shows etMoney; with
                // rbLong checked, submission no longer needs an image.
                lp.height = 0;
                vWeight.setLayoutParams(lp);
                rbShort.setChecked(false);
                rbLong.setChecked(true);
                etMoney.setVisibility(View.VISIBLE);
                vMoney.setVisibility(View.VISIBLE);
                etPrice.setVisibility(View.GONE);
                vPrice.setVisibility(View.GONE);
                etMoney.setVisibility(View.VISIBLE);
                etTime.setVisibility(View.GONE);
                vTime.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
                v.setVisibility(View.INVISIBLE);
                break;

            case R.id.rl_sort:
                // The picker does not open here: it opens in getSort's success callback, once
                // fresh categories arrive.
                isOnClcik = true;
                getSort();

                break;
            case R.id.et_time:
                if (isLoaded) {
                    // Requires the beans from shichang.json and shichangName.json, which exist
                    // only once isLoaded is true.
                    initOptionPickerTime(shichangBean.getData(), shichangNameBean.getData());
                } else {
                    ToastUtil.showShort(this, "加载数据中");
                }


                break;
            default:
                break;
        }
    }

    /**
     * Opens the gallery for exactly one compressed image, with a camera option; request code 188
     * ties the result to the case in onActivityResult.
     */
    public void chooseImage() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否可播放音频 true or false
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否隐藏uCrop工具栏 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Handles two requests: 188 for an image pick, only on RESULT_OK, and 1 for LocationActivity,
     * which answers with result code 22.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Single-selection mode returns one item; its compressed path is kept for
                    // upload and its original path for display.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    compressPath = selectList.get(0).getCompressPath();
                    String path = selectList.get(0).getPath();
                    BitmapFactory.decodeFile(compressPath);
                    new RequestOptions().centerCrop();
                    // This options object, with high priority, is applied to each of the three
                    // Glide loads below.
                    RequestOptions options = RequestOptions.priorityOf(Priority.HIGH);
                    selectList = PictureSelector.obtainMultipleResult(data);
//                    iv1 iv2 iv3 把得到的地址给它上传
                    switch (whoChoose) {
                        case 1:
                            firstImagePath = compressPath;
                            // files only grows here. Picking again for the same slot replaces
                            // that slot's path but appends another entry to files.
                            files.add(firstImagePath);
                            Glide.with(this)
                                    .load(path)
                                    .apply(options)
                                    .into(iv1);
                            break;
                        case 2:
                            secondImagePath = compressPath;
                            files.add(secondImagePath);
                            Glide.with(this)
                                    .load(path)
                                    .apply(options)
                                    .into(iv2);
                            break;
                        case 3:
                            thirdImagePath = compressPath;
                            files.add(thirdImagePath);
                            Glide.with(this)
                                    .load(path)
                                    .apply(options)
                                    .into(iv3);
                            break;
                    }
            }
        }
        // Checked apart from RESULT_OK because LocationActivity signals success with result code
        // 22; only then are the lng, lat and address extras read.
        if (requestCode == 1) {
            if (resultCode == 22) {
                mLongitude = data.getExtras().getString("lng");
                mLatitude = data.getExtras().getString("lat");
                address = data.getExtras().getString("address");
                tvAddress.setText(address);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and @OnClick handler to this activity's views after the base
        // class has created the screen.
        ButterKnife.bind(this);
    }

    /**
     * Sticky delivery on the main thread means the last posted LocationMessage reaches this method
     * right after registration in onStart. With code 100 it overwrites the coordinates the AMap
     * listener also writes, so whichever arrives last is the one sent for forum 2.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LocationMessage event) {
        if (event.getCode() == 100) {
            aLongitude = event.getLng();
            aLatitude = event.getLat();
        }
    }

    /**
     * Decides from the current permission state and a non-empty result, not from requestCode: on
     * grant it opens LocationActivity with request code 1, otherwise it explains the missing
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && grantResults.length > 0) {
            Intent intent = new Intent(this, LocationActivity.class);
            startActivityForResult(intent, 1);
        } else {
            showMissingPermissionDialog();
        }
    }

    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * 显示提示信息
     *
     */
    private void showMissingPermissionDialog() {
        // The dialog cannot be closed by back or an outside touch; the negative button only closes
        // it and the positive one opens this app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name makes the settings intent open this app's
        // detail page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    private String aLatitude;
    private String aLongitude;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client created in initLocation, then drops the EventBus registration
        // made in onStart.
        destroyLocation();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Chooses between the direct free post and the paid screen in faBu; it is set only by the
     * isBondMoney response.
     */
    public boolean isFreeSend = false;

    //判断是否免费发布
    public void isBondMoney() {
        // Posts the stored user token; a code 200 reply whose data is the string "1" allows free
        // posting, and any other data clears it. A reply without these keys throws JSONException,
        // which is caught, leaving the flag unchanged.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(FabuActivity.this, "user_token", ""));
        final PostRequest<String> request = (PostRequest) OkGo.post(UrlConst.Is_Bond_Money)
                .tag(this);
        request.params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        if (jsonObject.getString("data").equals("1")) {
                            isFreeSend = true;
                        } else {
                            isFreeSend = false;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("TAG", "onSuccess: " + response.getException());
            }
        });
    }

    /**
     * Rebuilds the hashMap field from the bean; sendNet reads that field, so this method must run
     * first.
     */
    public void isFreeFaBu(FaBuBean fabuBean) {
        hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(FabuActivity.this, "user_token", ""));

        hashMap.put("lng", fabuBean.getLng());
        hashMap.put("lat", fabuBean.getLat());
        hashMap.put("forum", fabuBean.getForum());

        // Forum "1" sends either meet_time and price for work type "1" or the salary range
        // otherwise, plus work_type and address; forum "2" sends only the price.
        switch (fabuBean.getForum()) {
            case "1":
                if (fabuBean.getWork_type().equals("1")) {
                    hashMap.put("meet_time", fabuBean.getMeet_time());
                    hashMap.put("price", fabuBean.getPrice());
                } else {
                    hashMap.put("salary_one", fabuBean.getSalary_one());
                    hashMap.put("salary_two", fabuBean.getSalary_two());
                }
                hashMap.put("work_type", fabuBean.getWork_type());
                hashMap.put("address", fabuBean.getAddress());
                break;
            case "2":
                hashMap.put("price", fabuBean.getPrice());
                break;
        }
        hashMap.put("title", fabuBean.getTitle());

        hashMap.put("mobile", fabuBean.getMobile());
        hashMap.put("content", fabuBean.getContent());
        hashMap.put("category_id", fabuBean.getCategory_id());


        // the pictures are listed again from iv1..iv3, so each is sent once
        files.clear();
        if (fabuBean.getIv1() != null) {
            files.add(fabuBean.getIv1());
        }
        if (fabuBean.getIv2() != null) {
            files.add(fabuBean.getIv2());
        }
        if (fabuBean.getIv3() != null) {
            files.add(fabuBean.getIv3());
        }
        // The free path always sends pay_type as the fixed string "5".
        hashMap.put("pay_type", "5");


        sendNet();
    }

    /**
     * Shows the progress dialog, logs the parameters, and posts them with the image files to
     * UrlConst.FaBu.
     */
    public void sendNet() {
        mMProgressDialog.show("请求中");
        // The map is raw, so keys and values are cast to String for logging, with the token
        // replaced by "***".
        Iterator iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            // 不在日志中输出token
            if ("token".equals(key)) {
                val = "***";
            }
            LogUtil.e(key + " = " + val + " \n");
        }


        PostRequest<String> request = (PostRequest) OkGo.post(UrlConst.FaBu).tag(this);
        request.params(hashMap);
        // Each path becomes a file part with an indexed key; two images are sent as files[0] and
        // files[1].
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                request.params("files[" + i + "]", new File(files.get(i)));

            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // On code 200 it opens ZhifuSuccessActivity with the fee and code "100" and
                    // closes this screen; otherwise the server's msg is shown and the form stays.
                    if (jsonObject.getInt("code") == 200) {
                        Intent intent = new Intent(FabuActivity.this, ZhifuSuccessActivity.class);
                        intent.putExtra("pay_money", payMoney);
                        intent.putExtra("code", "100");
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort(FabuActivity.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                // A failed request only closes the dialog, so the user can submit again.
                mMProgressDialog.dismiss();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //                       高德经纬度获取部分
    ///////////////////////////////////////////////////////////////////////////
    private AMapLocationClient locationClient = null;
    /**
     * Created in initLocation and nulled by destroyLocation; resetOption and startLocation need
     * both to be set.
     */
    private AMapLocationClientOption locationOption = null;

    //初始化定位
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationOption = getDefaultOption();
        // The options are applied here and again in startLocation after resetOption has changed
        // them.
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        //启动定位
        startLocation();
    }

    //默认的定位参数
    private AMapLocationClientOption getDefaultOption() {
        // Also assigns the field, so the object returned to initLocation is the same one that
        // resetOption changes later.
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        locationOption.setOnceLocation(true);
        return locationOption;
    }

    //启动定位
    private void startLocation() {
        // resetOption changes the shared option object, and the following setLocationOption
        // applies the changed settings before the fix starts.
        resetOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    //定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Any non-null location is stored as string coordinates; a null callback leaves the
            // previous values.
            if (null != location) {
                aLatitude = String.valueOf(location.getLatitude());
                aLongitude = String.valueOf(location.getLongitude());
            }
        }
    };

    //重置一下配置
    private void resetOption() {
        // 设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        /**
         * 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
         * 注意：只有在高精度模式下的单次定位有效，其他方式无效
         */
        locationOption.setGpsFirst(false);
        //设置是否开启缓存
        locationOption.setLocationCacheEnable(true);
        //设置是否单次定位
        locationOption.setOnceLocation(true);
        //设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        locationOption.setOnceLocationLatest(false);
        //设置是否使用传感器
        locationOption.setSensorEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //设置网络请求超时时间
        locationOption.setHttpTimeOut(30000);


    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check and the nulling below make a repeated call do nothing.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * Asks the server for the posting fee with the user token; on code 200 the data string becomes
     * payMoney, and on any failure payMoney keeps its previous value.
     */
    public void getFaBuMoney() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(FabuActivity.this, "user_token", ""));
        final PostRequest<String> request = (PostRequest) OkGo.post(UrlConst.Releasecost)
                .tag(this);
        request.params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        payMoney = jsonObject.getString("data");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("TAG", "onSuccess: " + response.getException());
            }
        });
    }


    /**
     * On a press, it hides the soft keyboard when the focused view is an EditText and the touch
     * lands outside it, then dispatches normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 按下时点击输入框以外的区域则隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //隐藏虚拟键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The press still goes through the normal Activity dispatch, so the touched view gets
            // its event as usual.
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);

    }

    //判断是否失去焦点
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch with the field's window rectangle. For a field at (40, 300) of size
        // 600x120, the box is 40..640 by 300..420, so a touch at (100, 350) keeps the keyboard and
        // one at (100, 500) hides it.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on the field's edge counts as outside
            // and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }
}
