/*
 * Lays out one row per spec type and then a single quantity row at position type.size();
 * getItemViewType picks the holder by that split. setList resets picked to -1 for every spec.
 * Tapping a value stores its index in picked, rebinds that row so the highlight moves, and posts a
 * GuigeMessage (200, row position, value) on the default EventBus. setMaxNum clamps chooseNum and
 * rebinds only the quantity row, while the minus and plus buttons change chooseNum and update the
 * text directly. isSelect and getChooseNum let the dialog read the state back.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnofen.R;
import com.zalnofen.entity.GuiGeBean;
import com.zalnofen.entity.GuigeMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The spec picker of BuyDialog: a row a spec (its title, then its values; one picked a row, told by
 * GuigeMessage), then a quantity row kept within 1..the stock (0 while the stock is 0).
 */
public class GuiGeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SPEC = 0;
    private static final int TYPE_NUM = 1;
    private Context mContext;
    private List<GuiGeBean.DataBean.TypeBean> type = new ArrayList<>();
    /** The picked value of each spec row, -1 while none is picked. */
    private int[] picked = new int[0];
    /**
     * Upper bound for chooseNum, set only by setMaxNum; it is 0 until that is called.
     */
    private int maxNum;
    /**
     * Starts at 1, and only setMaxNum and the minus and plus buttons change it.
     */
    private int chooseNum = 1;

    public GuiGeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /** The stock of the picked combination (or the whole stock); the quantity is brought within it. */
    public void setMaxNum(String max) {
        // Throws NumberFormatException on text that is not a whole number.
        maxNum = Integer.parseInt(max);
        // Example: with chooseNum 5, a stock of 3 gives 3; a stock of 0 gives 0; a later stock of
        // 4 lifts that 0 back to 1.
        if (maxNum == 0) {
            chooseNum = 0;
        } else if (chooseNum < 1) {
            chooseNum = 1;
        } else if (chooseNum > maxNum) {
            chooseNum = maxNum;
        }
        // The quantity row sits right after the last spec row, so its position equals the spec
        // count.
        notifyItemChanged(type.size());
    }

    public void setList(GuiGeBean.DataBean data) {
        type = data.getType();
        // One slot per spec, so an index into picked is also that spec's row position.
        picked = new int[type.size()];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = -1;
        }
        notifyDataSetChanged();
    }

    public int getChooseNum() {
        return chooseNum;
    }

    /** True once every spec has a value picked. */
    public boolean isSelect() {
        // With no specs the array is empty and this returns true.
        for (int p : picked) {
            if (p < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return position < type.size() ? TYPE_SPEC : TYPE_NUM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPEC) {
            return new SpecHolder(LayoutInflater.from(mContext).inflate(R.layout.item_guige, parent, false));
        }
        return new NumHolder(LayoutInflater.from(mContext).inflate(R.layout.item_guige_num, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NumHolder) {
            final NumHolder numHolder = (NumHolder) holder;
            numHolder.tvNumber.setText(String.valueOf(chooseNum));
            numHolder.tvJian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus stops at 1; while chooseNum is 0 (stock 0), it stays 0.
                    if (chooseNum > 1) {
                        chooseNum--;
                    }
                    numHolder.tvNumber.setText(String.valueOf(chooseNum));
                }
            });
            numHolder.tvJia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus stops at maxNum, so with a stock of 0 it never rises.
                    if (chooseNum < maxNum) {
                        chooseNum++;
                    }
                    numHolder.tvNumber.setText(String.valueOf(chooseNum));
                }
            });
            return;
        }
        SpecHolder specHolder = (SpecHolder) holder;
        GuiGeBean.DataBean.TypeBean bean = type.get(position);
        specHolder.tvTitle.setText(bean.getTitle());
        // Rows are recycled, so the previous spec's value views are removed before this spec's are
        // added.
        specHolder.llValue.removeAllViews();
        for (int i = 0; i < bean.getValue().size(); i++) {
            final int index = i;
            final String value = bean.getValue().get(i);
            // The container is passed only for layout params, not attached; addView below attaches
            // the view.
            TextView tvValue = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_guige_value, specHolder.llValue, false);
            tvValue.setText(value);
            // Only the value whose index is stored for this row is shown selected.
            tvValue.setSelected(picked[position] == i);
            tvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the row bound here; rebinding replaces these listeners with ones
                    // for the current row.
                    picked[position] = index;
                    notifyItemChanged(position);
                    // The dialog learns of the pick through this event rather than through a
                    // callback on the adapter.
                    EventBus.getDefault().post(new GuigeMessage(200, position, value));
                }
            });
            specHolder.llValue.addView(tvValue);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the spec count, for the quantity row, so even an empty spec list
        // shows it.
        return type.size() + 1;
    }

    class SpecHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        LinearLayout llValue;

        SpecHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            llValue = itemView.findViewById(R.id.ll_value);
        }
    }

    class NumHolder extends RecyclerView.ViewHolder {
        TextView tvJian, tvNumber, tvJia;

        NumHolder(View itemView) {
            super(itemView);
            tvJian = itemView.findViewById(R.id.tv_jian);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvJia = itemView.findViewById(R.id.tv_jia);
        }
    }
}
