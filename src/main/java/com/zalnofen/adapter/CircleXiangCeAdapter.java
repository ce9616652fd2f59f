/*
 * Shows posts in list order and puts a date label on a row only when its day differs from the row
 * above. Times are Unix-second strings, formatted by day in the device's default time zone.
 * setList replaces the list, and append extends it for paging. Each row shows the post text and at
 * most its first picture.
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
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.CircleDetailActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.SingleCircleBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user's album: their posts by date, newest first; the date shows on the first post of each day.
 * A post opens its detail.
 */
public class CircleXiangCeAdapter extends RecyclerView.Adapter<CircleXiangCeAdapter.ViewHolder> {
    private Context mContext;
    private List<SingleCircleBean.DataBean> list = new ArrayList<>();

    public CircleXiangCeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<SingleCircleBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void append(List<SingleCircleBean.DataBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Seconds are multiplied by 1000 to get milliseconds for Date. For example, "86400" in a UTC
     * time zone gives "02" for "dd" and "1月" for "M月".
     */
    private static String day(String time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time) * 1000L));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circle_xiangce, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SingleCircleBean.DataBean bean = list.get(position);
        // Row 0 always starts a day. Later rows compare their yyyyMMdd with the previous row's, so
        // posts at 10:00 and 08:00 on the same day show the date only on the first.
        boolean newDay = position == 0 || !day(bean.getTime(), "yyyyMMdd").equals(day(list.get(position - 1).getTime(), "yyyyMMdd"));
        // The labels are set to "" rather than left alone, so a recycled row never keeps another
        // day's date.
        holder.tvDay.setText(newDay ? day(bean.getTime(), "dd") : "");
        holder.tvMonth.setText(newDay ? day(bean.getTime(), "M月") : "");
        holder.tvContent.setText(bean.getContent());
        // Visibility is set in both branches because a recycled holder may have hidden or shown
        // the picture for a previous post.
        if (bean.getFiles().isEmpty()) {
            holder.ivPic.setVisibility(View.GONE);
        } else {
            holder.ivPic.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getFiles().get(0))
                    .apply(new RequestOptions().error(R.mipmap.empty_photo)).into(holder.ivPic);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CircleDetailActivity.class).putExtra("cid", bean.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay, tvMonth, tvContent;
        ImageView ivPic;

        ViewHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_day);
            tvMonth = itemView.findViewById(R.id.tv_month);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivPic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
