/*
 * Binds each review to a row. Glide loads the writer's avatar from the picture server using one
 * shared high-priority options object. The star text is parsed and capped at 5 before it goes to
 * the custom RatingBar, and name, content and time are shown as given. The wildcard list type lets
 * lists of DataBean subclasses be passed in, and MyMessageAdapter reuses all of this unchanged.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.PingJiaBean;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/** The reviews a user received, on a profile: writer's avatar and name, stars, text and time. */
public class InfoCommentAdapter extends RecyclerView.Adapter<InfoCommentAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Only setList replaces it, and the wildcard keeps the adapter from adding to it.
     */
    private List<? extends PingJiaBean.DataBean> list = new ArrayList<>();
    /**
     * Built once and reused for every row: high priority, and default_pic if the load fails.
     */
    private RequestOptions options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);

    public InfoCommentAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<? extends PingJiaBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PingJiaBean.DataBean bean = list.get(position);
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getAvatar()).apply(options).into(holder.ivUser);
        holder.tvName.setText(bean.getUsername());
        // star is a float text from 0 to 5
        float star = Float.parseFloat(bean.getStar());
        // Only the top end is capped: "6" shows 5 stars, "3.5" passes through, and a negative
        // value is not raised.
        if (star > 5) {
            star = 5;
        }
        holder.star.setStar(star);
        holder.tvContent.setText(bean.getContent());
        holder.tvTime.setText(bean.getCreateTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        TextView tvName, tvContent, tvTime;
        RatingBar star;

        ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvName = itemView.findViewById(R.id.tv_name);
            star = itemView.findViewById(R.id.star);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
