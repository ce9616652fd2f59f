/*
 * Drops a category list below an anchor view and reports the index of the tapped row to a listener
 * supplied by the caller. The constructor sizes and shows the popup, then fills a RecyclerView
 * with the entity's data through StorePopTypeAdapter and passes the current position to the
 * adapter. A row tap records the index, closes the popup and calls the listener. A tap on the
 * separate view v only closes the popup. The activity behind is not dimmed.
 */
package com.zalnofen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnofen.R;
import com.zalnofen.adapter.StorePopTypeAdapter;
import com.zalnofen.entity.GoodsSortEntity;
import com.zalnofen.util.DensityUtil;

public class StoreTypeWindow{
    @BindView(R.id.rv)
    RecyclerView rv;
    private Context mContext;
    private PopupWindow popupWindow;
    private View view;
    private int position;
    private StorePopTypeAdapter adapter;
    private int selectedPosition;
    @BindView(R.id.v)
    View v;
    private int statusHeight;
    private int screenHeight;
    OnTitleListener listener;
    public StoreTypeWindow(View view, Context context, final int position, GoodsSortEntity goodsSortEntity) {
        mContext = context;
        this.view = view;
        this.position = position;
        popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_type, null);
        ButterKnife.bind(this, contentView);
        popupWindow.setContentView(contentView);
        screenHeight = DensityUtil.getScreenHeight(context);
        statusHeight = DensityUtil.getStatusHeight(context);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is the screen height minus the status bar and dip2px of 94. For example, with
        // a 1920 px screen, a 60 px status bar and dip2px returning 282, the height is 1920 - 60 -
        // 282 = 1578 px.
        popupWindow.setHeight(screenHeight - statusHeight - DensityUtil.dip2px(mContext, 94));

        popupWindow.setFocusable(true);
        // Outside touches are enabled and a background drawable is set below, so a tap outside the
        // list can close it as well as view v.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAsDropDown(view);
        adapter = new StorePopTypeAdapter(mContext, position);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        adapter.setList(goodsSortEntity.getData());
        // setOnTitleOnClickLisener must be called before any row is tapped, because the callback
        // uses listener directly. The popup is dismissed first, then the listener gets the index.
        adapter.setsubClickListener(new StorePopTypeAdapter.SubClickListener() {
            @Override
            public void setSelect(int pos) {
                selectedPosition = pos;
                popupWindow.dismiss();
                listener.onClick(selectedPosition);
            }
        });
        //点击消失
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Stores the single receiver for row selections; a later call replaces the earlier one.
     */
    public void setOnTitleOnClickLisener(OnTitleListener lisener) {
        this.listener = lisener;
    }

    public interface OnTitleListener {
        void onClick(final int position);
    }
}
