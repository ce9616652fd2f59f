/*
 * Keeps the choice on the beans themselves as a selected string, "1" or "2". Because of this,
 * getList hands back the same list with the user's choices for the caller to read. setList either
 * marks every bean unchosen or keeps the values the beans already carry. A tap updates only the
 * tapped view, so no redraw is sent.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Work types to choose from. A tap flips the row's selected between "1" (chosen) and "2".
 */
public class ServiceTypeAdapter extends RecyclerView.Adapter<ServiceTypeAdapter.ViewHolder> {
    private Context mContext;
    private List<FaBuSort.DataBean> list = new ArrayList<>();

    public ServiceTypeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The same list given to setList, with selected values changed by taps.
     */
    public List<FaBuSort.DataBean> getList() {
        return list;
    }

    /**
     * restored is true when the rows already carry an earlier choice; otherwise every row starts
     * unchosen.
     */
    public void setList(List<FaBuSort.DataBean> list, boolean restored) {
        this.list = list;
        if (!restored) {
            for (FaBuSort.DataBean bean : list) {
                // Writes "2" into the caller's own beans.
                bean.setSelected("2");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_service_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FaBuSort.DataBean bean = list.get(position);
        holder.tvType.setText(bean.getTitle());
        // Any value other than "1", null included, shows as not chosen.
        holder.tvType.setSelected("1".equals(bean.getSelected()));
        holder.tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips by value: "1" becomes "2", and anything else, null included, becomes "1".
                bean.setSelected("1".equals(bean.getSelected()) ? "2" : "1");
                // Updates only this view, so no notify is sent and other rows keep their state.
                holder.tvType.setSelected("1".equals(bean.getSelected()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }
}
