/*
 * Shows FaBuListBean posts with their text formatted by tag. A tapped row opens
 * WorkDetailActivity, or WupinDetailActivity for tag "3", with the post id, poster id, tag and row
 * index. setList replaces the rows, append adds a page at the end of the current list, and remove
 * drops one row by index. Each of these redraws every row.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.activity.WorkDetailActivity;
import com.zalnofen.activity.WupinDetailActivity;
import com.zalnofen.entity.FaBuListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of posts near the user (tag "1" short works, "2" long works, "3" items): title, pay,
 * category, place, distance and poster. A row opens the post's detail.
 */
public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.ViewHolder> {
    private Context mContext;
    private String tag;
    /**
     * append adds into whatever list this holds, which after setList is the caller's own list.
     */
    private List<FaBuListBean.DataBean> list = new ArrayList<>();

    public WorkAdapter(Context mContext, String tag) {
        this.mContext = mContext;
        this.tag = tag;
    }

    public void setList(List<FaBuListBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void append(List<FaBuListBean.DataBean> list) {
        // Grows the list in place; e.g. 10 rows plus a page of 10 give 20.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Later rows move up one; redrawing everything makes their listeners take the new indexes.
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_work, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FaBuListBean.DataBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        // Tag "1" adds "元/天" and every other tag adds "元"; e.g. money 150 gives "150元/天" under tag
        // "1".
        holder.tvPrice.setText(bean.getMoney() + ("1".equals(tag) ? "元/天" : "元"));
        holder.tvType.setText(bean.getCategoryTitle());
        holder.tvAddress.setText(bean.getAddress());
        // The distance string is parsed as whole metres and shown in km with one decimal; e.g.
        // "2360" / 1000 gives 2.36, shown as "2.4km".
        holder.tvDistance.setText(String.format("%.1fkm", Integer.parseInt(bean.getDistance()) / 1000f));
        // Poster name and creation time, separated by two spaces.
        holder.tvName.setText(bean.getUsername() + "  " + bean.getCreateTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tag "3" opens the item detail; every other tag opens the work detail.
                Intent intent = new Intent(mContext, "3".equals(tag) ? WupinDetailActivity.class : WorkDetailActivity.class);
                intent.putExtra("fid", bean.getId());
                // The poster's user id goes out under the key id, while fid is the post's own id.
                intent.putExtra("id", bean.getUserId());
                intent.putExtra("tag", tag);
                // an item bought from its detail leaves this list (DeleteMessage with this index)
                intent.putExtra("mIndex", position);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPrice, tvType, tvAddress, tvDistance, tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
