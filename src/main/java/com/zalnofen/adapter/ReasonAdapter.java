/*
 * Shows reason strings in the item_pop_type row layout and passes the tapped string itself, not
 * its index, to SubClickListener.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.zalnofen.R;

/** The refund reasons of ReasonDialog, one a row; a tap hands the reason on. */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Empty until setList, which stores the caller's list itself.
     */
    private List<String> list = new ArrayList<>();
    private SubClickListener listener;

    public interface SubClickListener {
        void setSelect(String data);
    }

    public ReasonAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Must be set before rows are tapped; each click calls it directly.
     */
    public void setsubClickListener(SubClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pop_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below captures this row's text; a rebind makes a new
        // listener with the new text.
        final String reason = list.get(position);
        holder.tvName.setText(reason);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setSelect(reason);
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
