/*
 * Lists the works the user published: title, pay with "元" appended, a stage label picked from
 * STAGES by the status number, and the applicant count with the creation time. setList keeps the
 * caller's list, and append adds further pages into that same list. Tapping a row opens
 * MyfabuworkckActivity with the work id as "fid" and its pay as "y_money".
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
import com.zalnofen.activity.MyfabuworkckActivity;
import com.zalnofen.entity.WorkBean;

import java.util.ArrayList;
import java.util.List;

/** The works the user published: title, pay, stage and applicants. A row opens its applicants. */
public class MyfabuWorkAdapter extends RecyclerView.Adapter<MyfabuWorkAdapter.ViewHolder> {
    /**
     * Indexed by status minus one, so status 1 to 4 maps to these four labels in order.
     */
    private static final String[] STAGES = {"招募中", "已选定", "已支付", "已评价"};
    private Context mContext;
    private List<WorkBean.DataBean> list = new ArrayList<>();

    public MyfabuWorkAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<WorkBean.DataBean> list) {
        // Held by reference, so append below adds into the caller's own list object.
        this.list = list;
        notifyDataSetChanged();
    }

    public void append(List<WorkBean.DataBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_myfabu_work, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WorkBean.DataBean bean = list.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvPrice.setText(bean.getMoney() + "元");
        // Example: status "2" gives index 1, the second label. Non-numeric text throws
        // NumberFormatException, and a status outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        holder.tvStatus.setText(STAGES[Integer.parseInt(bean.getStatus()) - 1]);
        holder.tvNum.setText("申请: " + bean.getNum() + "  " + bean.getCreateTime());
        // Set on every bind, so a recycled row opens the work it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MyfabuworkckActivity.class)
                        .putExtra("fid", bean.getId()).putExtra("y_money", bean.getMoney()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPrice, tvStatus, tvNum;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }
}
