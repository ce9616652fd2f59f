/*
 * Stand-in for SuspensionIndexBar's IndexBar (the library is not served by any registry): the
 * letter bar beside a list. Given the rows, it sorts them by the pinyin of their names
 * (pinyin4j) under their first letter ("#" for others); touching a letter scrolls the list to it
 * and shows the letter in the hint view.
 */
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexBar extends View {
    private static final String ALL = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexes = new ArrayList<>();
    private List<? extends BaseIndexPinyinBean> source = new ArrayList<>();
    private TextView hint;
    private LinearLayoutManager layoutManager;
    private boolean needRealIndex;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gray 12sp text is fixed in this stub, which reads none of the library's XML attributes
        // such as text size or pressed background.
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setNeedRealIndex(false);
    }

    public IndexBar setmPressedShowTextView(TextView hint) {
        this.hint = hint;
        return this;
    }

    /** true: only the letters the rows have; false: all of A–Z and #. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        buildIndexes();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        source = datas;
        for (BaseIndexPinyinBean bean : datas) {
            String pinyin = pinyin(bean.getTarget() == null ? "" : bean.getTarget());
            bean.setBaseIndexPinyin(pinyin);
            char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
            bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        }
        Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                int byTag = Integer.compare(ALL.indexOf(a.getBaseIndexTag()), ALL.indexOf(b.getBaseIndexTag()));
                return byTag != 0 ? byTag : a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
            }
        });
        buildIndexes();
        return this;
    }

    private void buildIndexes() {
        indexes.clear();
        for (char c : ALL.toCharArray()) {
            String tag = String.valueOf(c);
            boolean present = false;
            for (BaseIndexPinyinBean bean : source) present |= tag.equals(bean.getBaseIndexTag());
            if (!needRealIndex || present) indexes.add(tag);
        }
        invalidate();
    }

    /** Each Chinese character as its first pinyin reading, other characters as they are; upper case. */
    private static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(readings != null && readings.length > 0 ? readings[0].replaceAll("\\d", "") : String.valueOf(c));
        }
        return sb.toString().toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexes.isEmpty()) return;
        float cell = getHeight() / (float) indexes.size();
        for (int i = 0; i < indexes.size(); i++) {
            canvas.drawText(indexes.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (hint != null) hint.setVisibility(GONE);
            return true;
        }
        int touched = Math.max(0, Math.min(indexes.size() - 1, (int) (event.getY() / getHeight() * indexes.size())));
        String tag = indexes.get(touched);
        if (hint != null) {
            hint.setText(tag);
            hint.setVisibility(VISIBLE);
        }
        for (int p = 0; p < source.size(); p++) {
            if (tag.equals(source.get(p).getBaseIndexTag())) {
                if (layoutManager != null) layoutManager.scrollToPositionWithOffset(p, 0);
                break;
            }
        }
        return true;
    }
}
