/*
 * Stand-in for SuspensionIndexBar's SuspensionDecoration (the library is not served by any
 * registry): a header with the index letter above the first row of each letter.
 */
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private List<? extends BaseIndexPinyinBean> datas;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        height = (int) (28 * density);
        paint.setTextSize(14 * density);
    }

    public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        return this;
    }

    private boolean startsGroup(int position) {
        if (position < 0 || position >= datas.size() || datas.get(position).getBaseIndexTag() == null) return false;
        return position == 0 || !datas.get(position).getBaseIndexTag().equals(datas.get(position - 1).getBaseIndexTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, startsGroup(parent.getChildAdapterPosition(view)) ? height : 0, 0, 0);
    }

    /**
     * Headers scroll away with their rows; unlike the library, this stub has no onDrawOver, so no
     * current-letter header stays pinned at the list's top.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsGroup(position)) continue;
            paint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
            c.drawRect(parent.getPaddingLeft(), child.getTop() - height, parent.getWidth() - parent.getPaddingRight(), child.getTop(), paint);
            paint.setColor(Color.DKGRAY);
            c.drawText(datas.get(position).getBaseIndexTag(), parent.getPaddingLeft() + height / 2f, child.getTop() - height / 3f, paint);
        }
    }
}
