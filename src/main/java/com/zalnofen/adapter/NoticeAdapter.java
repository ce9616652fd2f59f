/*
 * Binds each notice to a row with title, content, and a time text made by TimeUtil.secondToTime
 * from the create time. setList keeps the caller's list itself, and append adds the next page into
 * that same list, redrawing all rows each time.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.NoticeBean;
import com.zalnofen.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/** System notices: title, content and time. */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so an append before setList adds into this internal list.
     */
    private List<NoticeBean.DataBean> list = new ArrayList<>();

    public NoticeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<NoticeBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void append(List<NoticeBean.DataBean> list) {
        // Since setList keeps the reference, this addAll also grows the list the caller passed in.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NoticeBean.DataBean bean = list.get(position);
        holder.tvName.setText(bean.getTitle());
        holder.tvContent.setText(bean.getContent());
        // The create time goes through TimeUtil rather than being shown raw.
        holder.tvTime.setText(TimeUtil.secondToTime(bean.getCreateTime()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvContent, tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
