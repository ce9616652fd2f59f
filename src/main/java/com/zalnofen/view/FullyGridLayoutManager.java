package com.zalnofen.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** A grid whose height wraps all its rows (a post's pictures), so that it can sit in a scrolling page. */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
