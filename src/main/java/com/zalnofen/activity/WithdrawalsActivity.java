/*
 * Runs a withdrawal screen for one payout type, chosen by the "tag" extra with the values listed
 * in the comment in initView. initView sets the labels, attaches a live preview of the fee, and
 * calls getinfo(). getinfo() loads the account, the balance, the fee percentage and the minimum
 * into fields. Those fields then feed the preview, the all-money button and the submit check.
 * withdrawals() posts the typed amount, and for bank cards also the stored card details.
 * onActivityResult replaces those card details with the card chosen in MyBankcardActivity. Until
 * getinfo() succeeds, the fee and the minimum stay 0 and the balance string is null.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.WithdrawalsBean;
import com.zalnofen.entity.WithpayBean;
import com.zalnofen.entity.WithwechatBean;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends BaseActivity {

    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.tv_tixian)
    TextView tvTixian;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rl_bag)
    RelativeLayout rlBag;
    /**
     * Taken from the "tag" extra. It selects the labels, the "type" request parameter and which
     * bean parses getinfo's answer.
     */
    private String tag;
    @BindView(R.id.tv_huan)
    TextView tvHuan;
    /**
     * Built in configDialogDefault, which initView calls first, so getinfo() and withdrawals() can
     * show it.
     */
    private MProgressDialog mMProgressDialog;
    @BindView(R.id.v)
    View dividerView;
    @BindView(R.id.tv_bi)
    TextView tvBi;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_shouxu)
    TextView tvShouxu;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.rl_tixian)
    RelativeLayout rlTixian;
    @BindView(R.id.tv_daozhang)
    TextView tvDaozhang;
    @BindView(R.id.tv_yue)
    TextView tvYue;
    @BindView(R.id.btn_tixian)
    Button btnTixian;
    private Handler mHandler = new Handler();
    /**
     * Bank card details filled by getinfo() for type "3" or by onActivityResult. withdrawals()
     * sends them only for type "3".
     */
    private String card, bank_type, bank_username, bank_mobile;

    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // Passing null removes every pending callback and message on mHandler when
                        // the dialog closes.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();


    }

    @Override
    public int getLayout() {
        return R.layout.activity_withdrawals;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        // Hidden until getinfo() receives code 200.
        rlBag.setVisibility(View.GONE);
        tag = getIntent().getStringExtra("tag");
        // 1.微信 2.支付宝 3.银行卡
        if (tag.equals("1") || tag.equals("2")) {
            // Types "1" and "2" show the instant-arrival text. Any other type shows the 24-hour
            // text and also the change-card label.
            tvInfo.setText("即时到账");
        } else {
            tvInfo.setText("24小时内到账");
            tvHuan.setText("换银行卡");
        }
        if (tag.equals("1")) {
            tvDaozhang.setText("到账微信");
        } else if (tag.equals("2")) {
            tvDaozhang.setText("到账支付宝");
        } else if (tag.equals("3")) {
            tvDaozhang.setText("到账银行卡");
        }


        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etMoney.getText().toString())) {
                    // The amount is parsed as a whole number. For example, with serviceFeeRate 2
                    // and an amount of 100, (100 - 2) * 100 / 100 gives 98.0, shown with "2.0%".
                    // An amount under minWithdrawal shows the minimum instead. Clearing the field
                    // leaves the last preview text unchanged.
                    double money = Integer.parseInt(etMoney.getText().toString());
                    if (money >= minWithdrawal) {
                        double arrivedMoney = (100 - serviceFeeRate) * money / 100;
                        tvShouxu.setText("实际到账" + arrivedMoney + "元(手续费" + serviceFeeRate + "%" + ")");
                    } else {
                        tvShouxu.setText("提现金额最少" + minWithdrawal);
                    }
                }
            }
        });

        getinfo();

    }

    @Override
    public void initData() {

    }

    /**
     * Balance string from getinfo(), read by the all-money button.
     */
    String allmoney;

    @Override
    public void initEvents() {

    }

    double moneyValue;
    @OnClick({R.id.title_back, R.id.tv_all,  R.id.tv_huan,R.id.btn_tixian})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_all:

                // Fills in the whole balance, cut down to an integer. For example, "12.85" becomes
                // 12. The cursor is then moved to the end of the text.
                moneyValue = Double.valueOf(allmoney);
                int wholeMoney = (int) moneyValue;
                etMoney.setText(""+wholeMoney);
                etMoney.setSelection(etMoney.getText().toString().length());
                break;
            case R.id.tv_huan:
                // Opens the card list with tag "1" and request code 1. The chosen card comes back
                // through onActivityResult.
                Intent bankcardIntent = new Intent(this, MyBankcardActivity.class);
                bankcardIntent.putExtra("tag", "1");
                startActivityForResult(bankcardIntent, 1);
                break;
            case R.id.btn_tixian:
                // Submission requires a non-empty amount of at least minWithdrawal, and shows a
                // short toast on failure. The fee is not checked here.
                if (TextUtils.isEmpty(etMoney.getText().toString())){
                    ToastUtil.showShort(this, "请输入提现金额");
                    return;
                }
                int money=Integer.parseInt(etMoney.getText().toString());
                if (money<minWithdrawal){
                    ToastUtil.showShort(this, "提现金额最少"+minWithdrawal);
                    return;
                }

                withdrawals();

                break;
        }

    }

    private String alipay_account, alipay_real_name, openidaccount;
    /**
     * serviceFeeRate is a percentage parsed from the bean's sxf field, and minWithdrawal comes
     * from xz. Both stay 0 until getinfo() succeeds, so before then every amount passes the
     * minimum check.
     */
    double serviceFeeRate = 0, minWithdrawal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife binds the @BindView fields and the @OnClick handler to this activity.
        ButterKnife.bind(this);
    }

    public void getinfo() {
        // Both callbacks dismiss the dialog before they do anything else.
        mMProgressDialog.show("加载中");
        OkGo.<String>post(UrlConst.withdrawals)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("type", tag)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getinfo", "onSuccess: " + response.body());
                        mMProgressDialog.dismiss();
                        JSONObject json;
                        try {
                            json = new JSONObject(response.body());
                            if (json.getInt("code") == 200) {
                                rlBag.setVisibility(View.VISIBLE);
                                // Each payout type has its own bean. Every branch sets the account
                                // text, the balance text, serviceFeeRate, minWithdrawal and
                                // allmoney.
                                if (tag.equals("3")) {
                                    WithdrawalsBean bean = new Gson().fromJson(response.body(), WithdrawalsBean.class);
                                    // Spaces are removed before the last four characters are
                                    // taken. For example, "6222 0000 1234" becomes "622200001234"
                                    // and shows "(1234)".
                                    card = bean.getData().getBankCard().replaceAll(" ", "");
                                    String lastFour = card.substring(card.length() - 4, card.length());
                                    bank_type = bean.getData().getBankType();
                                    bank_username = bean.getData().getBankUsername();
                                    bank_mobile = bean.getData().getBankMobile();
                                    tvAccount.setText(bank_type + " (" + lastFour + ")");
                                    tvYue.setText("当前余额" + bean.getData().getMoney() + "元,");
                                    serviceFeeRate = Double.parseDouble(bean.getData().getSxf());
                                    minWithdrawal = Double.parseDouble(bean.getData().getXz());
                                    allmoney = bean.getData().getMoney();
                                } else if (tag.equals("1")) {
                                    WithwechatBean bean = new Gson().fromJson(response.body(), WithwechatBean.class);
                                    openidaccount = bean.getData().getOpenidaccount();
                                    tvAccount.setText("微信账号 (已绑定)");
                                    tvYue.setText("当前余额" + bean.getData().getMoney() + "元,");
                                    serviceFeeRate = Double.parseDouble(bean.getData().getSxf());
                                    minWithdrawal = Double.parseDouble(bean.getData().getXz());
                                    allmoney = bean.getData().getMoney();
                                } else if (tag.equals("2")) {
                                    WithpayBean bean = new Gson().fromJson(response.body(), WithpayBean.class);
                                    alipay_account = bean.getData().getAlipayAccount();
                                    alipay_real_name = bean.getData().getAlipayRealName();
                                    tvAccount.setText(alipay_real_name + " (" + alipay_account + ")");
                                    tvYue.setText("当前余额" + bean.getData().getMoney() + "元,");
                                    serviceFeeRate = Double.parseDouble(bean.getData().getSxf());
                                    minWithdrawal = Double.parseDouble(bean.getData().getXz());
                                    allmoney = bean.getData().getMoney();
                                }

                            } else {
                                // A non-200 code shows the server's "msg" and leaves rlBag hidden.
                                Toast.makeText(WithdrawalsActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getinfo", "onfail: " + response.getException());
                        mMProgressDialog.dismiss();
                    }
                });

    }

    public void withdrawals() {

        mMProgressDialog.show("请求中");

        // Every type sends the token, the type and the amount exactly as typed.
        PostRequest<String> params = OkGo.<String>post(UrlConst.addwithdrawals)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("type", tag)
                .params("money", etMoney.getText().toString());
        if (tag.equals("3")) {
            // For bank cards, the card number and holder details kept from getinfo() or
            // onActivityResult are added.
            params.params("money", etMoney.getText().toString())
                    .params("bank_card", card)
                    .params("bank_type", bank_type)
                    .params("bank_username", bank_username)
                    .params("bank_mobile", bank_mobile);

        }


        params.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("withdra", "onSuccess: " + response.body());
                mMProgressDialog.dismiss();
                JSONObject json;
                try {
                    json = new JSONObject(response.body());
                    // On 200 the server message is shown and the screen closes. Any other code
                    // shows the message and keeps the screen open so the user can try again.
                    if (json.getInt("code") == 200) {
                        Toast.makeText(WithdrawalsActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(WithdrawalsActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e("withdra", "onfail: " + response.getException());
                mMProgressDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. Code 1 carries the chosen card's
        // fields, which replace those from getinfo() for the next withdrawals().
        switch (resultCode) {
            case 1:
                String chosenCard = data.getStringExtra("bank_card");
                bank_type = data.getStringExtra("bank_type");
                bank_username = data.getStringExtra("bank_username");
                bank_mobile = data.getStringExtra("bank_mobile");
                // Same trimming as in getinfo(): spaces are removed, then the last four digits are
                // shown next to the bank type.
                card = chosenCard.replaceAll(" ", "");
                String lastFour = card.substring(card.length() - 4, card.length());
                tvAccount.setText(bank_type + " (" + lastFour + ")");
                break;

        }
    }
}
