/*
 * Collects shipping details: a tracking number typed into a field and a logistics company picked
 * from a list. The layout is built in setData rather than onCreate, so setData must run before the
 * dialog is shown or clicked. setData hands the company list to WuLiuAdapter. Confirm validates
 * both inputs and reports them to the WuLiuListener.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.adapter.WuLiuAdapter;
import com.zalnofen.entity.WuLiuBean;
import com.zalnofen.listener.WuLiuListener;
import com.zalnofen.util.ToastUtil;

import java.util.List;

public class FahuoDialog extends Dialog {

    private Context context;
    private View layout;
    @BindView(R.id.et_dan)
    EditText etDan;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.determine)
    Button determine;
    @BindView(R.id.cancle)
    Button cancle;
    private WuLiuListener wuLiuListener;
    private List<WuLiuBean.DataBean> dataBean;
    private WuLiuAdapter wuLiuAdapter;

    public FahuoDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        // Requested here, before setData can set the content; after it the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing else happens here because the content view is set by setData.
        super.onCreate(savedInstanceState);
    }

    public void setListener(WuLiuListener listener) {
        wuLiuListener = listener;
    }

    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_fahuo, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        wuLiuAdapter = new WuLiuAdapter(context);
        // The adapter receives the list as given and tracks which company the user selects.
        wuLiuAdapter.setList(dataBean);
        recyclerView.setAdapter(wuLiuAdapter);
    }


    @OnClick({R.id.determine, R.id.cancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.determine:
                if (TextUtils.isEmpty(etDan.getText().toString())) {
                    ToastUtil.showShort(context, "请输入快递单号");
                    return;
                }
                // A logistics company must be selected in the adapter; otherwise a toast is shown
                // and the dialog stays open.
                if (!wuLiuAdapter.getSelected()) {
                    ToastUtil.showShort(context, "请选择物流公司");
                    return;
                }
                // After reporting, the dialog stays open, and closing it is left to the caller.
                if (wuLiuListener != null) {
                    wuLiuListener.onClick(etDan.getText().toString(), wuLiuAdapter.getWuLiuCompany());
                }
                break;
            case R.id.cancle:
                dismiss();
                break;
        }
    }

    /**
     * Each call inflates and binds a fresh layout, replacing the current content view and adapter.
     */
    public void setData(List<WuLiuBean.DataBean> dataBean) {
        this.dataBean = dataBean;
        init();
    }
}
