package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ShopEntity;

import java.util.ArrayList;
import java.util.List;

/** Rows of a store order on the cart confirm screen (CartConfirmOrderActivity): picture, name, content, price and count. */
public class ConfimOrderAdapter extends RecyclerView.Adapter<ConfimOrderAdapter.ViewHolder> {
    private Context mContext;
    private List<ShopEntity.DataBean> list = new ArrayList<>();
    private RequestOptions options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);

    public ConfimOrderAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<ShopEntity.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShopEntity.DataBean bean = list.get(position);
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getPic()).apply(options).into(holder.ivPic);
        holder.tvName.setText(bean.getName());
        holder.tvContent.setText(bean.getContent());
        holder.tvMoney.setText("¥" + bean.getMoney());
        holder.tvNum.setText("x" + bean.getNum());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvName, tvContent, tvMoney, tvNum;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvMoney = itemView.findViewById(R.id.tv_money);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }
}
