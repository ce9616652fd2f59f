/*
 * Binds the goods of one order to rows, with state set by setList, setShow and setHidden, each of
 * which redraws every row. The order-list row holder feeds it the goods along with the order
 * number and tab index. A caller that turned pick mode on reads the pick back through
 * getChooseIndex or getOrderId. Each click listener reads show when tapped, so changing the mode
 * needs no rebind to change what a tap does.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zalnofen.activity.OrderDetailActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.OrderListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of one order in an order-list row (OneOrderHolder). A tap opens the order's detail;
 * while shown for after-sales (setShow) each row has a pick mark and a tap picks that goods.
 */
public class OrderChildAdapter extends RecyclerView.Adapter<OrderChildAdapter.ViewHolder> {
    /**
     * Used for inflating, loading images and starting the detail screen.
     */
    private Context mContext;
    /**
     * Starts empty, so getItemCount is 0 before setList; setList stores the caller's list itself,
     * not a copy.
     */
    private List<OrderListBean.DataBean.ChildOrderBean> list = new ArrayList<>();
    /**
     * Sent as order_no whichever row is tapped, since every goods here belongs to this one order.
     */
    private String orderNo;
    /** The order tab the row sits in, passed on as f_position. */
    private int mPosition;
    private boolean show;
    /** The picked row; the first one until another is tapped. */
    private int chooseIndex = 0;
    /**
     * Shared by every row: the load runs at high priority, and default_pic shows when the cover
     * fails.
     */
    private RequestOptions options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);

    public OrderChildAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Turns pick mode off and sets the pick back to row 0 each time, so a new order never keeps
     * the previous one's mode or pick.
     */
    public void setList(List<OrderListBean.DataBean.ChildOrderBean> list, String orderNo, int mPosition) {
        this.list = list;
        this.orderNo = orderNo;
        this.mPosition = mPosition;
        show = false;
        chooseIndex = 0;
        notifyDataSetChanged();
    }

    /**
     * Only shows the marks; chooseIndex keeps its value, which is row 0 right after setList.
     */
    public void setShow() {
        show = true;
        notifyDataSetChanged();
    }

    /**
     * Hides the marks but keeps chooseIndex, so getOrderId still names the last pick.
     */
    public void setHidden() {
        show = false;
        notifyDataSetChanged();
    }

    public int getChooseIndex() {
        return chooseIndex;
    }

    /** The picked goods' child-order id. */
    public String getOrderId() {
        // Reads chooseIndex as it stands, even outside pick mode, where it is 0 or the last tapped
        // row.
        return list.get(chooseIndex).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_child, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrderListBean.DataBean.ChildOrderBean bean = list.get(position);
        // The cover is appended to PICTURE_ADDRESS to build the load address.
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + bean.getGoodsCover()).apply(options).into(holder.ivPic);
        holder.tvTitle.setText(bean.getGoodsTitle());
        holder.tvAttr.setText(bean.getAttrTitle());
        // Values are shown as given; e.g. realAmount 12.5 and num 2 show "¥12.5" and "x2".
        holder.tvPrice.setText("¥" + bean.getRealAmount());
        holder.tvNum.setText("x" + bean.getNum());
        // GONE rather than INVISIBLE, so outside pick mode the mark takes no room.
        holder.ivChoose.setVisibility(show ? View.VISIBLE : View.GONE);
        // Set true or false on every bind, so a reused holder never keeps an old mark.
        holder.ivChoose.setSelected(position == chooseIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show) {
                    // The adapter position is taken at tap time rather than the bound one; the
                    // full redraw then clears the old mark and sets this one.
                    chooseIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();
                } else {
                    // Each row opens the same order, whichever goods was tapped.
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("order_no", orderNo);
                    intent.putExtra("f_position", mPosition);
                    mContext.startActivity(intent);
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
