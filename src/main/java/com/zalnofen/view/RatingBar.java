package com.zalnofen.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnofen.R;
import com.zalnofen.util.DensityUtil;

/**
 * Row of five stars, each a plain square whose colour shows it filled or empty. Once a listener
 * is set, tapping a star sets the rating to it and reports it.
 */
public class RatingBar extends LinearLayout {

    private static final int COUNT = 5;
    private OnRatingChangeListener onRatingChangeListener;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = DensityUtil.dip2px(context, 16);
        int gap = DensityUtil.dip2px(context, 4);
        for (int i = 0; i < COUNT; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = gap;
            addView(new View(context), lp);
        }
        setStar(0);
    }

    /** Fills the first stars, the rating rounded to whole stars: 3.5 fills four. */
    public void setStar(float starCount) {
        int filled = Math.round(starCount);
        for (int i = 0; i < COUNT; i++) {
            getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(),
                    i < filled ? R.color.theme_color : R.color.unselected));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
        for (int i = 0; i < COUNT; i++) {
            final int star = i + 1;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(star);
                    RatingBar.this.onRatingChangeListener.onRatingChange(star);
                }
            });
        }
    }
}
