/*
 * Binds CardBean.DataBean rows to item_bankcard views and masks each card number down to its last
 * four digits. setList replaces the backing list and redraws every row. Each bind attaches a click
 * handler that forwards the row's bean to the listener from setBankcardLisener. The listener is
 * read at click time, so one set after binding still receives the tap.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.CardBean;
import com.zalnofen.listener.BankcardLisener;

import java.util.ArrayList;
import java.util.List;

/** The user's bank cards: bank, holder and the last four digits. A tap goes to the listener, if set. */
public class BankcardAdapter extends RecyclerView.Adapter<BankcardAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty so getItemCount works before setList. setList then stores the caller's list
     * itself, so later changes the caller makes to that list show up here.
     */
    private List<CardBean.DataBean> list = new ArrayList<>();
    private BankcardLisener bankcardLisener;

    /** tag is the list's mode ("0" manage, "1" pick); the rows look the same in both. */
    public BankcardAdapter(Context mContext, String tag) {
        this.mContext = mContext;
    }

    public void setBankcardLisener(BankcardLisener bankcardLisener) {
        this.bankcardLisener = bankcardLisener;
    }

    public void setList(List<CardBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bankcard, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CardBean.DataBean bean = list.get(position);
        // Spaces are stripped first, so a grouped number such as "6222 0212 3456 7890" ends in
        // "7890". The Math.max guard shows a number shorter than four characters whole: "12"
        // becomes "**** **** **** 12".
        String card = bean.getBankCard().replaceAll(" ", "");
        holder.tvBank.setText(bean.getBankType());
        holder.tvName.setText(bean.getBankUsername());
        holder.tvCard.setText("**** **** **** " + card.substring(Math.max(0, card.length() - 4)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (bankcardLisener != null) {
                    bankcardLisener.onClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBank, tvName, tvCard;

        public ViewHolder(View itemView) {
            super(itemView);
            tvBank = itemView.findViewById(R.id.tv_bank);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCard = itemView.findViewById(R.id.tv_card);
        }
    }
}
