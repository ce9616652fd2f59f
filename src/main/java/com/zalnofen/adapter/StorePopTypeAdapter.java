/*
 * Lists GoodsSortEntity categories with one row marked by the index given at construction, and
 * reports the tapped index through SubClickListener. Unlike PopTypeAdapter it posts no event, so
 * the listener alone decides what a pick does. The mark does not move on a tap.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.GoodsSortEntity;

import java.util.ArrayList;
import java.util.List;

/** The goods categories, one a row (the one at position is marked). A tap tells SubClickListener its index. */
public class StorePopTypeAdapter extends RecyclerView.Adapter<StorePopTypeAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Set once in the constructor; no method changes it.
     */
    private int position;
    private List<GoodsSortEntity.DataBean> list = new ArrayList<>();
    private SubClickListener listener;

    public interface SubClickListener {
        void setSelect(int pos);
    }

    public StorePopTypeAdapter(Context mContext, int position) {
        this.mContext = mContext;
        this.position = position;
    }

    public void setList(List<GoodsSortEntity.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Needed before the first tap, since each click calls it directly.
     */
    public void setsubClickListener(SubClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pop_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        holder.tvName.setText(list.get(pos).getTitle());
        // Set true or false on each bind, so reused rows drop an old mark.
        holder.tvName.setSelected(pos == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is the index this listener was bound with, captured as a final parameter.
                listener.setSelect(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
