/*
 * Shows the goods of one order with a pick mode that the detail screen turns on through setShow
 * and off through setHidden, and each change redraws every row. The pick starts at none (-1), and
 * setHidden clears it again. As a result, getOrderId falls back to "1" until a tap in pick mode
 * sets chooseIndex. Outside pick mode a tap does nothing.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.OrderDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of the order on OrderDetailActivity. While shown for after-sales (setShow) each row has
 * a pick mark and a tap picks that goods; getOrderId is "1" until one is picked.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Empty until setList, which stores the caller's list itself.
     */
    private List<OrderDetailBean.DataBean.ChildOrderBean> list = new ArrayList<>();
    private boolean show;
    /** The picked row, -1 while none is picked. */
    private int chooseIndex = -1;
    private RequestOptions options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);

    public OrderDetailAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Leaves show and chooseIndex as they were.
     */
    public void setList(List<OrderDetailBean.DataBean.ChildOrderBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not touch chooseIndex; after setHidden it is -1, so no mark shows as selected.
     */
    public void setShow() {
        show = true;
        notifyDataSetChanged();
    }

    public void setHidden() {
        show = false;
        // Clearing here is what makes getOrderId return "1" again once pick mode ends.
        chooseIndex = -1;
        notifyDataSetChanged();
    }

    /** The picked goods' child-order id, or "1" while none is picked. */
    public String getOrderId() {
        // E.g. chooseIndex 2 gives the id of the third goods, and -1 gives "1".
        return chooseIndex > -1 ? list.get(chooseIndex).getId() : "1";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrderDetailBean.DataBean.ChildOrderBean bean = list.get(position);
        // The cover is appended to PICTURE_ADDRESS; options show default_pic when the load fails.
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getGoodsCover()).apply(options).into(holder.ivPic);
        holder.tvTitle.setText(bean.getGoodsTitle());
        holder.tvAttr.setText(bean.getAttrTitle());
        holder.tvPrice.setText("¥" + bean.getRealAmount());
        holder.tvNum.setText("x" + bean.getNum());
        // GONE outside pick mode, so the mark takes no room.
        holder.ivChoose.setVisibility(show ? View.VISIBLE : View.GONE);
        // With chooseIndex -1 no position matches, so every mark shows unselected.
        holder.ivChoose.setSelected(position == chooseIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show) {
                    // The adapter position is taken at tap time; the full redraw clears the
                    // earlier mark.
                    chooseIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivChoose, ivPic;
        TextView tvTitle, tvAttr, tvPrice, tvNum;

        ViewHolder(View itemView) {
            super(itemView);
            ivChoose = itemView.findViewById(R.id.iv_choose);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAttr = itemView.findViewById(R.id.tv_attr);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }
}
