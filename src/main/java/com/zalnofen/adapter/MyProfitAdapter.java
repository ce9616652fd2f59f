/*
 * Binds each money record to a row with title, time and money text exactly as the bean gives them,
 * so any sign or currency mark comes from the data. setList copies the page into a list the
 * adapter owns, and append grows that copy with further pages, redrawing every row each time.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.MyProfitBean;

import java.util.ArrayList;
import java.util.List;

/** Money movements (earnings, or the balance's details): what, when, and the signed amount. */
public class MyProfitAdapter extends RecyclerView.Adapter<MyProfitAdapter.ViewHolder> {
    private Context mContext;
    private List<MyProfitBean.DataBean.ListBean> list = new ArrayList<>();

    public MyProfitAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<MyProfitBean.DataBean.ListBean> list) {
        // The copy keeps append from writing into the caller's list.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void append(List<MyProfitBean.DataBean.ListBean> more) {
        // Adds at the end as given; a page delivered twice shows its rows twice.
        list.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_money, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyProfitBean.DataBean.ListBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvTime.setText(bean.getTime());
        // No formatting is applied, so a signed amount shows its sign only if the text already has
        // one.
        holder.tvMoney.setText(bean.getMoney());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvTime, tvMoney;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }
}
