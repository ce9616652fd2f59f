/*
 * Binds each opened red-packet record to a row: name and time text as given, the amount with "元"
 * appended, and the avatar loaded by Glide from the picture server address plus the avatar path,
 * with default_pic shown if the load fails. setList replaces the list and redraws every row.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.QunHongbaoBean;

import java.util.ArrayList;
import java.util.List;

/** Who opened a red packet: avatar, name, when, and how much. */
public class HongbaoAdapter extends RecyclerView.Adapter<HongbaoAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so the list shows no rows before setList.
     */
    private List<QunHongbaoBean.DataBean.ListBean> list = new ArrayList<>();

    public HongbaoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setList(List<QunHongbaoBean.DataBean.ListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hongbao, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QunHongbaoBean.DataBean.ListBean bean = list.get(position);
        holder.tvName.setText(bean.getUsername());
        holder.tvTime.setText(bean.getTime());
        // The amount is shown as received, with no number formatting.
        holder.tvMoney.setText(bean.getAmount() + "元");
        // Avatar values are paths relative to PICTURE_ADDRESS, joined by plain concatenation.
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(holder.ivUser);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvName, tvTime, tvMoney;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }
}
