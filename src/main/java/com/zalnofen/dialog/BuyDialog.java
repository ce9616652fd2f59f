/*
 * Dialog for choosing a product's specification options and quantity before ordering. setData must
 * run before the view is built, because initData reads the spec data, picture and price it stores.
 * initData shows the total stock, a label of all spec type titles and the base price. Each
 * GuigeMessage with code 200 then replaces one chosen title, rebuilds the label and a comma-joined
 * key, and matches the key against the spec combinations to show that combination's stock and
 * price and keep its ids. Submit either posts the chosen combination id and quantity over EventBus
 * and closes, or hands a one-item order to the confirm-order screen.
 */
package com.zalnofen.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.StoreConfirmOrderActivity;
import com.zalnofen.adapter.GuiGeAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CodeMessage;
import com.zalnofen.entity.GuiGeBean;
import com.zalnofen.entity.GuigeMessage;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.entity.TitlesBean;
import com.zalnofen.util.DensityUtil;
import com.zalnofen.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyDialog extends BaseDialogFragment {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    Unbinder unbinder;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_choose)
    TextView tvChoose;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private GuiGeAdapter guiGeAdapter;
    private GuiGeBean guiGeBean;
    /**
     * One entry per spec type, in type order, seeded with the type titles. An event's position
     * replaces the entry at that index.
     */
    private List<TitlesBean.DataBean> titles;
    private String pic, goods_price, goods_name;
    /**
     * Space-joined label of the current titles, shown in tvChoose.
     */
    private String choose = "";
    private List<GuiGeBean.DataBean.TypeBean> type;
    private List<GuiGeBean.DataBean.ListBean> list;
    /**
     * Comma-joined form of the current titles, compared against each combination's data text.
     */
    private String mTag = "";
    /**
     * A value of 1 sends the choice back as a CodeMessage instead of opening the order screen; it
     * stays -1 until setData runs.
     */
    private int toWhere = -1;
    private String goodsId;
    private String payMoney;
    /**
     * Set, together with goodsId, only when a combination matches; it stays null until then.
     */
    private String attr_id;
    RequestOptions options;
    String number;
    private String yMoney;

    @Override
    public void onStart() {
        super.onStart();
        mWindow.setWindowAnimations(R.style.dialogAnim);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.buy_dialog;
    }
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(toolbar).navigationBarColor(R.color.transparent).init();
    }
    @Override
    protected void initData() {
        super.initData();
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        titles = new ArrayList<>();
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        // The height is two fifths of the screen, divided before multiplying: a 1920 px screen
        // gives 1920/5 = 384, times 2 = 768.
        lp.height = DensityUtil.getScreenHeight(getActivity())/5*2;
        recyclerView.setLayoutParams(lp);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        guiGeAdapter = new GuiGeAdapter(getActivity());
        recyclerView.setAdapter(guiGeAdapter);
        new RequestOptions().centerCrop();
        // Loads at high priority, with the merchandise image shown both while loading and on
        // failure.
        options = RequestOptions.priorityOf(Priority.HIGH)
                .placeholder(R.mipmap.merchandise)
                .error(R.mipmap.merchandise);
        Glide.with(getActivity())
                .load(UrlConst.PICTURE_ADDRESS + pic)
                .apply(options)
                .into(ivPic);

        tvNumber.setText(guiGeBean.getData().getTotal());
        type = guiGeBean.getData().getType();
        list = guiGeBean.getData().getList();
        // Builds the first label from the type titles, with spaces between but none after the
        // last: types Color and Size give "Color Size".
        for (int i = 0; i < type.size(); i++) {
            if (i < type.size() - 1) {
                choose += type.get(i).getTitle() + " ";
            } else {
                choose += type.get(i).getTitle();
            }
            TitlesBean.DataBean dataBean = new TitlesBean.DataBean();
            dataBean.setTitle(type.get(i).getTitle());
            titles.add(dataBean);
        }
        tvChoose.setText(choose);
        tvMoney.setText(goods_price);
        // The quantity cap starts at the total stock and is replaced when a combination matches.
        guiGeAdapter.setMaxNum(guiGeBean.getData().getTotal());
        guiGeAdapter.setList(guiGeBean.getData());
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GuigeMessage guigeMessage) {
        if (guigeMessage.getCode() == 200) {
            int position = guigeMessage.getPosition();
            String title = guigeMessage.getTitle();
            // position must be a valid index into titles.
            titles.get(position).setTitle(title);
            choose = "";
            mTag = "";
            // Rebuilds both strings from scratch: titles Red and XL give the label "Red XL" and
            // the key "Red,XL".
            for (int i = 0; i < titles.size(); i++) {
                if (i < titles.size() - 1) {
                    choose += titles.get(i).getTitle() + " ";
                    mTag += titles.get(i).getTitle() + ",";
                } else {
                    choose += titles.get(i).getTitle();
                    mTag += titles.get(i).getTitle();
                }

            }
            tvChoose.setText(choose);
            // Every combination is checked. If several match, the last one's values stand; if none
            // does, stock, price, cap and ids keep their previous values.
            for (int i = 0; i < list.size(); i++) {
                if (mTag.equals(list.get(i).getDatatext())) {
                    tvNumber.setText(list.get(i).getNum());
                    tvMoney.setText(list.get(i).getAmount());
                    guiGeAdapter.setMaxNum(list.get(i).getNum());
                    goodsId = list.get(i).getGoodsId();
                    attr_id = list.get(i).getId();
                }
            }
        }
    }


    @OnClick({R.id.toolbar, R.id.v_top, R.id.btn_submit, R.id.iv_cancle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.v_top:
            case R.id.iv_cancle:
            case R.id.toolbar:
                dismiss();
                break;
            case R.id.btn_submit:
                // A chosen quantity of zero stops here with an out-of-stock message, before the
                // selection check.
                if (guiGeAdapter.getChooseNum()==0){
                    ToastUtil.showShort(getContext(),"当前商品库存为0");
                    return;
                }
                // Nothing happens unless the adapter's isSelect reports true.
                if (guiGeAdapter.isSelect()) {
                    // Returns the combination id and quantity to a subscriber and closes, without
                    // opening the order screen.
                    if (toWhere==1){
                        CodeMessage codeMessage = new CodeMessage();
                        codeMessage.setCode(200);
                        codeMessage.setAttr_id(attr_id);
                        codeMessage.setNum(String.valueOf(guiGeAdapter.getChooseNum()));
                        EventBus.getDefault().post(codeMessage);
                        dismiss();
                        return;
                    }
                    Intent toConfirmOrder = new Intent(getActivity(), StoreConfirmOrderActivity.class);
                    ShopEntity shopEntity = new ShopEntity();
                    List<ShopEntity.DataBean> dataBeen = new ArrayList<>();
                    shopEntity.setData(dataBeen);
                    // The shown price must parse as a decimal; "12.50" with a quantity of 3 gives
                    // 37.50, stored as "37.50".
                    BigDecimal price = new BigDecimal(tvMoney.getText().toString()).multiply(new BigDecimal(guiGeAdapter.getChooseNum()));
                    shopEntity.setTotalMoney(String.valueOf(price));
                    ShopEntity.DataBean dataBean = new ShopEntity.DataBean();
                    dataBean.setColor("");
                    dataBean.setName(goods_name);
                    dataBean.setNum(String.valueOf(guiGeAdapter.getChooseNum()));
                    // The unit price is whatever tvMoney shows: the base price, or the last
                    // matched combination's amount.
                    dataBean.setMoney(tvMoney.getText().toString());
                    dataBean.setPic(pic);
                    dataBean.setContent(tvChoose.getText().toString());
                    dataBean.setId(goodsId);
                    dataBean.setAttr_id(attr_id);
                    shopEntity.getData().add(dataBean);
                    // Posted sticky so the confirm-order screen, started next, can still receive
                    // the order after it registers.
                    EventBus.getDefault().postSticky(shopEntity);
                    toConfirmOrder.putExtra("Ybi",yMoney);
                    startActivity(toConfirmOrder);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound to the root built by the base class, and the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views go, so no event reaches this dialog after its views are
        // unbound.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Stores what initData reads, so it must be called before the dialog builds its view.
     */
    public void setData(GuiGeBean guiGeBean, String pic, String goods_price, String goods_name,int toWhere,String yMoney) {
        this.guiGeBean = guiGeBean;
        this.pic = pic;
        this.goods_price = goods_price;
        this.goods_name = goods_name;
        this.toWhere = toWhere;
        this.yMoney = yMoney;
    }

}
