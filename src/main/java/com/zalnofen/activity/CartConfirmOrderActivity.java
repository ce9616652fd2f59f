/*
 * Runs the checkout for cart items. A sticky ShopEntity posted on EventBus supplies the items,
 * count and total, a server call fills the delivery address, and the user picks Alipay, WeChat or
 * balance payment. Paying first posts the cart to CartOrderAdd to get a batch order number. Then
 * buy builds the payment parameters in mHashMap, and sendNet asks OrderPay for the data to launch
 * the chosen SDK. Balance payment goes through ZhifuDialog, a SuccessMessage event and a password
 * check in isMoneyPay before sendNet reuses the same mHashMap. Results from the Alipay worker
 * thread, WChatMessage or the balance reply end in handler messages 273 or 546, which open the
 * success screen or the order list.
 */
package com.zalnofen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnofen.R;
import com.zalnofen.adapter.ConfimOrderAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.DefaultAddressBean;
import com.zalnofen.entity.OrderDetailBean;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CartConfirmOrderActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_address)
    ImageView ivAddress;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_in)
    ImageView ivIn;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_allprice)
    TextView tvAllPrice;
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_yue)
    ImageView ivYue;
    /**
     * Launch extra. When it equals "1", the address row is locked and initView may load the
     * order's own address instead of the default one. initView calls equals on it, so it must be
     * supplied.
     */
    String tag;

    /**
     * Delivery contact sent with the new order, filled by getDefaultAddress, getOrderAddress or
     * onActivityResult, whichever ran last. address stays null until one of them succeeds, and
     * getCartOrderAdd checks only address.
     */
    String username;
    String mobile;
    String address;
    boolean tokenVerified = false;

    private ShopEntity shopEntity;
    /**
     * Created in initView and used by sendNet to send the WeChat PayReq.
     */
    private IWXAPI api;

    private ConfimOrderAdapter adapter;
    //收货人信息
    private DefaultAddressBean.DataBean data;
    private OrderDetailBean.DataBean orderDetail;

    //wx
    public IWXAPI mWxApi;

    /**
     * Payment parameters built by buy and kept for isMoneyPay, which sends this same map after the
     * password check, so buy must run before a SuccessMessage arrives.
     */
    private HashMap<String, String> mHashMap;
    private WxPaySign wxPaySign;
    private AlipayData alipayData;
    private int mIndex;
    private MProgressDialog mMProgressDialog;
    private Handler dialogHandler = new Handler();

    /**
     * Server code for the chosen method: "1" Alipay, "2" WeChat, "3" balance. It is always set
     * together with the selected state of the three icons that sendNet branches on.
     */
    private String pay_type;

    /**
     * Existing order number taken from a ShopEntity whose isPay is true. buy sends it as order_no
     * instead of a batch number when isChoose is set.
     */
    private String order_no;
    /**
     * Number returned in the data field by CartOrderAdd, passed to buy on this and every later tap
     * of the buy button.
     */
    private String batch_order_no;
    private String fid;

    /**
     * Copied from ShopEntity.isPay. It decides in buy whether the request carries order_no or
     * batch_order_no, and it is forwarded to the success screen.
     */
    private boolean isChoose = false;

    //支付宝
    private static final int SDK_PAY_FLAG = 1;



    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(CartConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Either way the screen moves on after 500 ms: 273 opens the success
                        // screen, 546 the order list.
                        handler.sendEmptyMessageDelayed(273, 500);


                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        handler.sendEmptyMessageDelayed(546, 500);
                        Toast.makeText(CartConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Every payment path converges here. 273 opens ZhifuSuccessActivity with the total from money.
     * 546 opens OrderActivity on index 1, broadcasts the local cartfinish intent and closes this
     * screen, and only 546 finishes this activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                Intent intent = new Intent(CartConfirmOrderActivity.this, ZhifuSuccessActivity.class);
                intent.putExtra("code", "100");
                intent.putExtra("is_choose", isChoose);
                intent.putExtra("pay_money", String.valueOf(money));
                startActivity(intent);
            } else if (msg.what == 546) {
                Intent intent = new Intent(CartConfirmOrderActivity.this, OrderActivity.class);
                intent.putExtra("mIndex", 1);
                startActivity(intent);
                Intent cartFinishIntent = new Intent("cartfinish");
                LocalBroadcastManager.getInstance(CartConfirmOrderActivity.this).sendBroadcast(cartFinishIntent);
                finish();
            }
        }
    };
    /**
     * True once an order exists, either from the incoming ShopEntity or after CartOrderAdd
     * succeeds. From then on the buy button skips order creation and only pays, so a retry after a
     * failed payment posts no second order.
     */
    private boolean isXiaDan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        tag = getIntent().getStringExtra("tag");
        // Registering here delivers the sticky ShopEntity (and with it order_no) before the address
        // is asked for. The isRegistered guard is needed because EventBus throws when the same
        // subscriber registers twice, and onStart registers too.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With tag "1" the address is fixed: the row cannot open AddressActivity and the arrow is
        // hidden. The add extra is only tested for presence.
        if (tag.equals("1")) {
            rlAddress.setClickable(false);
            ivIn.setVisibility(View.GONE);
            if (getIntent().getStringExtra("add") != null) {
                // getOrderAddress reads order_no, which has a value here only if the sticky
                // ShopEntity delivered during register above had isPay set.
                getOrderAddress();
            } else {
                getDefaultAddress();
            }
        } else {
            getDefaultAddress();
        }
        // Alipay is the default choice, so pay_type and the icon state start in step.
        ivAli.setSelected(true);
        pay_type = "1";
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        // Balance figure shown beside the total in ZhifuDialog.
        yMoney = getIntent().getStringExtra("Ybi");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        // Receiving this event marks the token as checked and fetches the default address again.
        tokenVerified = true;
        getDefaultAddress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so events are received only while the screen is started. initView
        // has already registered on first start, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // Dismissing the progress dialog, including by a touch outside it, clears
                        // everything pending on dialogHandler.
                        dialogHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.iv_ali, R.id.rl_address, R.id.iv_wechat, R.id.iv_yue, R.id.tv_buy})
    public void onClick(View view) {
        // Each method icon sets pay_type and selects only its own icon, keeping exactly one
        // selected for the branch in sendNet.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_ali:
                pay_type = "1";
                ivAli.setSelected(true);
                ivWechat.setSelected(false);
                ivYue.setSelected(false);
                break;
            case R.id.iv_wechat:
                pay_type = "2";
                ivAli.setSelected(false);
                ivWechat.setSelected(true);
                ivYue.setSelected(false);
                break;
            case R.id.iv_yue:
                pay_type = "3";
                ivAli.setSelected(false);
                ivWechat.setSelected(false);
                ivYue.setSelected(true);
                break;
            // Started with request code 1. The chosen address comes back through onActivityResult
            // with result code 1.
            case R.id.rl_address:
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("tag", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_buy:
                // Example: with a ShopEntity whose isPay is true, isXiaDan and isChoose are both
                // true and batch_order_no is still null, so buy ignores its argument and sends
                // order_no.
                if (isXiaDan) {
                    buy(batch_order_no);
                } else {
                    getCartOrderAdd();
                }
                break;
        }

    }

    /**
     * The parameter shadows the field of the same name. It carries the batch number, while
     * this.order_no is the existing order, used when isChoose is set.
     */
    private void buy(String order_no) {
        mHashMap = new HashMap<>();
        mHashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        if (isChoose) {
            mHashMap.put("order_no", this.order_no);
        } else {
            mHashMap.put("batch_order_no", order_no);
        }
        mHashMap.put("pay_type", pay_type);

        // Balance payment does not call sendNet here. When the stored paypassword flag equals "0",
        // a dialog offers the settings screen. Otherwise ZhifuDialog is shown and the flow resumes
        // in handleSomethingElse.
        if (ivYue.isSelected()) {
            if (PreferenceUtil.getPrefString(this, "paypassword", "").equals("0")) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("请设置密码");
                alertDialog.setMessage("请到设直接界面设置密码");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(CartConfirmOrderActivity.this, SettingActivity.class));
                    }
                });
                alertDialog.setNegativeButton("取消", null);
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                zhifuDialog.setInitMessage("商品费用", money, yMoney);
                zhifuDialog.show();

                // Resizes the shown dialog's window to wrap its content.
                WindowManager.LayoutParams lp = zhifuDialog.getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                zhifuDialog.getWindow().setAttributes(lp);
            }
        } else {
            sendNet(mHashMap);
        }

    }

    public void hideKeyborad() {
        //初始化键盘管理器
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isActive with no view reports whether any view is the input method's target;
        // toggleSoftInput then flips the keyboard state rather than forcing it hidden.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            //隐藏输入法软键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取密码
     */
    private String inputPwd;

    /**
     * No threadMode is given, so EventBus runs this on the posting thread. Only code 200 is acted
     * on: its password is kept in inputPwd for isMoneyPay, which checks it before paying.
     */
    @Subscribe
    public void handleSomethingElse(SuccessMessage event) {
        if (event.getCode() == 200) {
            inputPwd = event.getInputPwd();
            isMoneyPay();
            hideKeyborad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WChatMessage event) {
        if (event.getCode() == 200) {
            ToastUtil.showShort(this, "支付失败");
            handler.sendEmptyMessageDelayed(546, 500);
        } else if (event.getCode() == 100) {
            ToastUtil.showShort(this, "支付成功");
            handler.sendEmptyMessageDelayed(273, 500);
        }
    }

    /**
     * Order total as a string from ShopEntity.getTotalMoney. It is shown in ZhifuDialog, sent to
     * the balance check and passed to the success screen.
     */
    private String money;
    private String yMoney;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEntity shopEntity) {
        adapter = new ConfimOrderAdapter(this);
        this.shopEntity = shopEntity;
        // isPay set means the order already exists, so both flags turn on and its order_no is
        // kept.
        isXiaDan = shopEntity.isPay();
        isChoose = shopEntity.isPay();
        if (isXiaDan) {
            order_no = shopEntity.getOrder_no();
        }
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);

        // Quantities arrive as strings and are summed; e.g. nums "2" and "3" show 共5件商品. A
        // non-numeric num makes parseInt throw NumberFormatException.
        int totalNum = 0;
        for (int i = 0; i < shopEntity.getData().size(); i++) {
            totalNum += Integer.parseInt(shopEntity.getData().get(i).getNum());
        }
        tvNumber.setText("共" + String.valueOf(totalNum) + "件商品");
        money = shopEntity.getTotalMoney();
        adapter.setList(shopEntity.getData());
        tvAllPrice.setText(shopEntity.getTotalMoney());

        // Removing the sticky event stops the re-registration in onStart from delivering it again
        // and rebuilding the list.
        ShopEntity event = EventBus.getDefault().getStickyEvent(ShopEntity.class);
        // 移除粘性事件
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    //获取默认地址
    public void getDefaultAddress() {
        OkGo.<String>post(UrlConst.GetDefaultAddress)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getAddress", "onSuccess: " + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // When CheckTokenUtil.getmsg returns 2, the reply is dropped and the
                            // labels stay as they were.
                            if(CheckTokenUtil.getmsg(object,CartConfirmOrderActivity.this)==2){
                                return;
                            }
                            if (object.getInt("code") == 200) {
                                Gson gson = new Gson();
                                DefaultAddressBean defaultAddressBean = gson.fromJson(response.body(), DefaultAddressBean.class);
                                data = defaultAddressBean.getData();
                                // A 200 response can still carry no address. data then stays null,
                                // and getCartOrderAdd refuses to send the order until one is picked.
                                if (data == null) {
                                    tvName.setText("亲暂无默认收货地址，请设置。");
                                    Toast.makeText(CartConfirmOrderActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    tvAddress.setText("");
                                } else {
                                    username = data.getUsername();
                                    mobile = data.getMobile();
                                    // The parts are joined with no separator, and this same text
                                    // is later sent as address.
                                    address = data.getProvince() + data.getCity() + data.getArea() + data.getAddress();
                                    tvName.setText("收货人: " + data.getUsername() + " " + data.getMobile());
                                    tvAddress.setText(data.getProvince() + data.getCity() + data.getArea() + data.getAddress());
                                }

                            } else {
                                // Any other code clears the labels but keeps earlier username,
                                // mobile and address values, so an address from a previous reply
                                // can still be sent.
                                tvName.setText("亲暂无默认收货地址，请设置。");
                                tvAddress.setText("");
                            }
                        } catch (JSONException e) {
                            // Unparsable replies are ignored silently.
                            return;
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getAddress", "onfail: " + response.getException());
                    }
                });
    }


    //获取订单地址
    public void getOrderAddress() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        // Needs order_no already set from the sticky ShopEntity. The order's address comes back as
        // one string, unlike the separate parts of the default address.
        hashMap.put("order_no", order_no);
        OkGo.<String>post(UrlConst.OrderDetail).tag(this).params(hashMap).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e("money--onSuccess--" + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    // Non-200 replies leave the labels and fields unchanged.
                    if (object.getInt("code") == 200) {
                        Gson gson = new Gson();
                        OrderDetailBean bean = gson.fromJson(response.body(), OrderDetailBean.class);
                        orderDetail = bean.getData();
                        username = orderDetail.getUsername();
                        mobile = orderDetail.getMobile();
                        address = orderDetail.getAddress();
                        tvName.setText("收货人: " + orderDetail.getUsername() + " " + orderDetail.getMobile());
                        tvAddress.setText(orderDetail.getAddress());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                Log.e("money", "onfail: " + response.getException());
            }
        });
    }


    //支付宝支付
    public void payV2(final String orderInfo) {
        Log.e("TAG", "payV2: " + orderInfo);
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
        // hands its result map to mHandler with what set to SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CartConfirmOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public void sendNet(HashMap<String, String> hashMap) {
        // Both callbacks dismiss the progress dialog, and dismissing it also clears dialogHandler
        // through the listener from configDialogDefault.
        mMProgressDialog.show("支付中");

        PostRequest<String> request = OkGo.<String>post(UrlConst.OrderPay).tag(this).params(hashMap);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        // The branch follows which icon is selected, not pay_type; onClick and
                        // initView keep the two matched.
                        if (ivAli.isSelected()) {

                            Gson gson = new Gson();
                            alipayData = gson.fromJson(response.body(), AlipayData.class);

                            // The sign field is passed as the order info for PayTask.payV2.
                            String sign = alipayData.getData().getSign();

                            payV2(sign);
                        } else if (ivWechat.isSelected()) {
                            Gson gson = new Gson();
                            wxPaySign = gson.fromJson(response.body(), WxPaySign.class);
                            PayReq req = new PayReq();
                            req.appId = wxPaySign.getData().getAppid();
                            req.partnerId = wxPaySign.getData().getPartnerid();
                            req.prepayId = wxPaySign.getData().getPrepayid();
                            req.nonceStr = wxPaySign.getData().getNoncestr();
                            // timeStamp is a String in PayReq, so the value is converted by
                            // concatenation.
                            req.timeStamp = wxPaySign.getData().getTimestamp() + "";
                            req.packageValue = wxPaySign.getData().getPackageX();
                            req.sign = wxPaySign.getData().getSign();
                            Toast.makeText(CartConfirmOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            api.sendReq(req);
                        } else if (ivYue.isSelected()) {
                            // A 200 reply here is treated as a finished payment and leads to the
                            // success screen.
                            ToastUtil.showShort(CartConfirmOrderActivity.this, object.getString("msg"));
                            handler.sendEmptyMessageDelayed(273, 500);
                        }


                    } else {
                        ToastUtil.showShort(CartConfirmOrderActivity.this, object.getString("msg"));
                        // Only a reply whose msg is exactly 支付密码错误 stores its data field in fid;
                        // other failures just show the message.
                        if (object.getString("msg").equals("支付密码错误")) {
                            fid = object.getString("data");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
            }
        });


    }


    /**
     * Each cart line becomes an indexed parameter holding a small JSON string; e.g. cart id 7 with
     * num 2 at index 0 gives batch_cart[0] = {"cart_id":"7","num":"2"}. Reads shopEntity, so the
     * sticky event must have been delivered first.
     */
    public void getCartOrderAdd() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        for (int i = 0; i < shopEntity.getData().size(); i++) {
            ShopEntity.DataBean dataBean = shopEntity.getData().get(i);
            hashMap.put("batch_cart[" + i + "]", "{\"cart_id\":\"" + dataBean.getId() + "\",\"num\":\"" + shopEntity.getData().get(i).getNum() + "\"}");
        }
        // The address gates the request: the default address, or one picked through
        // onActivityResult, fills username, mobile and address.
        if (address == null) {
            ToastUtil.showShort(this, "请设置默认收货地址");
        } else {
            hashMap.put("username", username);
            hashMap.put("mobile", mobile);
            hashMap.put("address", address);
            hashMap.put("content", "");
            Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                // 不在日志中输出登录令牌
                String val = "token".equals(key) ? "***" : entry.getValue();
                LogUtil.e(key + " = " + val + " \n");
            }
            OkGo.<String>post(UrlConst.CartOrderAdd).tag(this).params(hashMap).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (object.getInt("code") == 200) {

                            // Set before buy so that, if payment fails or is abandoned, the next
                            // tap reuses batch_order_no instead of posting the cart again.
                            isXiaDan = true;
                            batch_order_no = object.getString("data");
                            // Payment starts at once, so one tap both creates and pays the order.
                            buy(batch_order_no);

                        } else {
                            ToastUtil.showShort(CartConfirmOrderActivity.this, object.getString("msg"));

                        }
                    } catch (JSONException e) {
                        return;
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    Log.e("getAddress", "onfail: " + response.getException());
                }
            });
        }


    }


    /**
     * Checks the password against the total before paying. On 200 it sends the mHashMap built by
     * the buy call that opened the dialog; otherwise it shows the message and leaves for the order
     * list after 500 ms.
     */
    public void isMoneyPay() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("money", String.valueOf(money));
        hashMap.put("pay_password", inputPwd);


        OkGo.<String>post(UrlConst.is_money_pay).tag(this).params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        sendNet(mHashMap);
                    } else {
                        ToastUtil.showShort(CartConfirmOrderActivity.this, object.getString("msg"));
                        handler.sendEmptyMessageDelayed(546, 500);

                    }
                } catch (JSONException e) {
                    return;
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("getAddress", "onfail: " + response.getException());
            }
        });
    }


    //让EditText失去焦点，点击空白区域输入框自动隐藏输入键盘
    /* 如果是按下事件,用getCurrentFocus()获取当前拥有焦点的View,
     * 判断这个View是不是输入框,是输入框且点击在其外部则隐藏键盘。
     * 非按下事件就让系统处理就好了
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        // Only ACTION_DOWN can hide the keyboard. Other actions go to the window first and fall
        // back to onTouchEvent when nothing consumed them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The focused EditText's window token identifies which window's keyboard to
                    // hide.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            handled = super.dispatchTouchEvent(ev);
        } else {
            handled = (getWindow().superDispatchTouchEvent(ev)) || onTouchEvent(ev);
        }
        return handled;
    }


    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Touch coordinates are compared directly with the view's position in the window. Example:
        // left 40, top 100, width 200 and height 50 cover x 40 to 240 and y 100 to 150. A touch at
        // x 240 counts as outside because the tests are strict, so the keyboard hides.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1],
                    bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // A null focus or any view that is not an EditText never hides the keyboard.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Code 1 carries username, mobile and address
        // extras, which replace the current contact so the next getCartOrderAdd uses them. Any
        // other result, such as a cancelled pick, leaves the address as it was.
        switch (resultCode) {
            case 1:
                username = data.getStringExtra("username");
                mobile = data.getStringExtra("mobile");
                address = data.getStringExtra("address");
                tvName.setText("收货人: " + username + " " + mobile);
                tvAddress.setText(address);
                break;
        }
    }
}
