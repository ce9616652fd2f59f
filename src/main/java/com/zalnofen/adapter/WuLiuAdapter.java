/*
 * Shows courier companies as tappable rows and remembers one picked index. A tap stores the row's
 * position and redraws the whole list, so the old row loses its selected state and the new one
 * gains it. setList swaps the data and clears the pick. Callers should check getSelected before
 * calling getWuLiuCompany, because that method indexes the list with the stored position.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.WuLiuBean;

import java.util.ArrayList;
import java.util.List;

/** Courier companies in the ship dialog (FahuoDialog): a tap picks one row, which is shown selected. */
public class WuLiuAdapter extends RecyclerView.Adapter<WuLiuAdapter.ViewHolder> {
    private Context mContext;
    private List<WuLiuBean.DataBean> list = new ArrayList<>();
    /** The picked row, -1 while none is picked. */
    private int selected = -1;

    public WuLiuAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<WuLiuBean.DataBean> list) {
        this.list = list;
        // The pick is cleared because an index from the old list could point past the new one. For
        // example, row 5 picked followed by a 3-item list would make getWuLiuCompany throw.
        selected = -1;
        notifyDataSetChanged();
    }

    /** True once a company is picked. */
    public boolean getSelected() {
        return selected > -1;
    }

    /** The picked company's name. */
    public String getWuLiuCompany() {
        // While nothing is picked, selected is -1 and list.get throws, so this relies on
        // getSelected being true.
        return list.get(selected).getTitle();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wuliu, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).getTitle());
        // Every bind sets the selected flag, so a recycled view never keeps another row's
        // highlight.
        holder.tvName.setSelected(position == selected);
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is asked for its current position instead of using the bind-time
                // position, which can be stale once views are recycled. RecyclerView returns
                // NO_POSITION (-1) during some layout changes, and that value clears the pick.
                selected = holder.getAdapterPosition();
                // A full refresh is needed so both the previously picked row and the new one are
                // rebound.
                notifyDataSetChanged();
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
