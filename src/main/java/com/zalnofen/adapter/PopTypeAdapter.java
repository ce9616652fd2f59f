/*
 * Lists FaBuSort categories for a drop-down and reports each tap two ways. First, an EventBus
 * SortMessage carries the tag, the id and the title to anyone listening. Then the tapped index
 * goes to SubClickListener. The marked row is fixed by the position given at construction and does
 * not move on a tap.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.FaBuSort;
import com.zalnofen.entity.SortMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a list's drop-down (the one at position is marked). A tap tells the lists of
 * that tag (SortMessage) and the window (SubClickListener).
 */
public class PopTypeAdapter extends RecyclerView.Adapter<PopTypeAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Index of the marked category, set once in the constructor; no method changes it.
     */
    private int position;
    /**
     * Copied into every SortMessage this adapter posts.
     */
    private String tag;
    private List<FaBuSort.DataBean> list = new ArrayList<>();
    private SubClickListener listener;

    public interface SubClickListener {
        void setSelect(int pos);
    }

    public PopTypeAdapter(Context mContext, int position, String tag) {
        this.mContext = mContext;
        this.position = position;
        this.tag = tag;
    }

    public void setList(List<FaBuSort.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Must be set before any tap, since onClick calls it directly.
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
        final FaBuSort.DataBean bean = list.get(pos);
        holder.tvName.setText(bean.getTitle());
        // Set true or false on every bind, so a reused holder loses an old mark.
        holder.tvName.setSelected(pos == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before the listener runs, with code 200 and the tapped bean's id and
                // title.
                EventBus.getDefault().post(new SortMessage(200, tag, bean.getId(), bean.getTitle()));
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
