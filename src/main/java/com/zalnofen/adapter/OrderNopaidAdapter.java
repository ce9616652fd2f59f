/*
 * Lists order entries and leaves all row drawing to OneOrderHolder. The adapter only owns the
 * list, which setList replaces and append extends. For each row it hands the holder the full list,
 * the row position and the number given to the constructor.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zalnofen.R;
import com.zalnofen.entity.OrderListBean;
import com.zalnofen.viewholder.OneOrderHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderNopaidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<OrderListBean.DataBean> lists;
    private Context context;
    /**
     * Passed unchanged to every setData call; the adapter itself never reads it.
     */
    private int mPosition;

    public OrderNopaidAdapter(Context context, int position) {
        this.context = context;
        lists = new ArrayList<>();
        mPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OneOrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_nopaid, parent, false), context);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OneOrderHolder.
        OneOrderHolder oneOrderHolder = (OneOrderHolder) holder;
        oneOrderHolder.setData(oneOrderHolder, position, lists, mPosition);
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public void setList(List<OrderListBean.DataBean> bean) {
        lists.clear();
        append(bean);
    }

    public void append(List<OrderListBean.DataBean> bean) {
        lists.addAll(bean);
        notifyDataSetChanged();
    }
}
