/*
 * Shows GoodsListEntity goods as cards, and a tapped card opens GoodsDetailActivity. The extras
 * sent are the goods' id, user id, first picture, lowest price and title. setList replaces the
 * list whole. Each card uses its bean's first file both for its picture and for the picture extra.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zalnofen.activity.GoodsDetailActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.GoodsListEntity;

import java.util.ArrayList;
import java.util.List;

/** Goods cards of the store grids: first picture, title and lowest price. A card opens the goods' detail. */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Empty until setList, which stores the caller's list itself.
     */
    private List<GoodsListEntity.DataBean> list = new ArrayList<>();
    /**
     * merchandise shows while loading and after a failure; centerCrop fills the card's picture
     * view.
     */
    private RequestOptions options = RequestOptions.priorityOf(Priority.HIGH)
            .placeholder(R.mipmap.merchandise)
            .error(R.mipmap.merchandise)
            .centerCrop();

    public StoreAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<GoodsListEntity.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_store, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GoodsListEntity.DataBean bean = list.get(position);
        // Uses the first of the goods' files, appended to PICTURE_ADDRESS.
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getFiles().get(0)).apply(options).into(holder.ivPic);
        holder.tvTitle.setText(bean.getTitle());
        // E.g. minAmount 39 shows "¥39".
        holder.tvPrice.setText("¥" + bean.getMinAmount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the same extras as a goods banner of the store
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("goods_id", bean.getId());
                // userId is sent under the key merchants_id.
                intent.putExtra("merchants_id", bean.getUserId());
                // The path as stored, without PICTURE_ADDRESS.
                intent.putExtra("goods_picture", bean.getFiles().get(0));
                intent.putExtra("goods_price", bean.getMinAmount());
                intent.putExtra("goods_name", bean.getTitle());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle, tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
