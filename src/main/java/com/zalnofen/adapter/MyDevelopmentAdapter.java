/*
 * Shows invited users one per row, with name, mobile and a Glide-loaded avatar that falls back to
 * default_pic. setList copies the first page into a list the adapter owns, and append adds later
 * pages to that copy, so paging never adds to the list the caller passed in. Every change redraws
 * all rows.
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
import com.zalnofen.entity.MyTeamBean;

import java.util.ArrayList;
import java.util.List;

/** The users one invited: avatar, name and mobile. */
public class MyDevelopmentAdapter extends RecyclerView.Adapter<MyDevelopmentAdapter.ViewHolder> {
    private Context mContext;
    private List<MyTeamBean.DataBean.ListBean> list = new ArrayList<>();

    public MyDevelopmentAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<MyTeamBean.DataBean.ListBean> list) {
        // The copy means append writes into this adapter's own ArrayList, never into the caller's
        // list.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void append(List<MyTeamBean.DataBean.ListBean> more) {
        // Adds at the end as given; a page delivered twice shows its rows twice.
        list.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_team, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyTeamBean.DataBean.ListBean bean = list.get(position);
        holder.tvName.setText(bean.getUsername());
        holder.tvMobile.setText(bean.getMobile());
        // Avatar values are paths relative to PICTURE_ADDRESS; default_pic is shown if loading
        // fails.
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar())
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(holder.ivUser);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvName, tvMobile;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMobile = itemView.findViewById(R.id.tv_mobile);
        }
    }
}
