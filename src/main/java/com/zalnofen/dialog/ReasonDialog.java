/*
 * Shows a fixed list of refund reasons in a RecyclerView and reports the one that is tapped. init
 * inflates and binds the layout and attaches a ReasonAdapter. The adapter's callback closes the
 * dialog and forwards the chosen string to the caller's SubClickListener. init then fills the
 * adapter with eight reason strings.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnofen.R;
import com.zalnofen.adapter.ReasonAdapter;

import java.util.ArrayList;

/**
 * Tips:      退款原因弹框
 */

public class ReasonDialog extends Dialog {


    @BindView(R.id.rv)
    RecyclerView rv;
    ReasonAdapter reasonAdapter;
    private Context context;
    /**
     * Caller's receiver for the chosen reason. The adapter callback calls it without a null check,
     * so it must be set through setsubClickListener before a row can be tapped.
     */
    SubClickListener subClickListener;
    ArrayList<String> list;

    public ReasonDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }


    public void init() {
        // 加载布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_reason, new FrameLayout(context), false);
        setContentView(view);
        ButterKnife.bind(this, view);

        reasonAdapter = new ReasonAdapter(context);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(reasonAdapter);
        reasonAdapter.setsubClickListener(new ReasonAdapter.SubClickListener() {
            @Override
            public void setSelect(String data) {
                // dismiss runs first, so the dialog is already closing when the caller handles the
                // selection.
                dismiss();
                subClickListener.setSelect(data);
            }
        });
        // The list is rebuilt on every init call, and the order of the adds is the order of the
        // rows on screen.
        list=new ArrayList<>();
        list.add("质量问题");
        list.add("颜色/款式/图案与描述不符");
        list.add("假冒品牌");
        list.add("效果不好/不喜欢");
        list.add("材质、面料与商品描述不符");
        list.add("大小尺寸与商品描述不符");
        list.add("卖家发错货");
        list.add("其他");
        reasonAdapter.setList(list);
    }

    public void setsubClickListener(SubClickListener subClickListener) {
        this.subClickListener = subClickListener;
    }

    /**
     * Receives the exact text of the tapped reason row.
     */
    public interface SubClickListener {
        void setSelect(String data);
    }
}
