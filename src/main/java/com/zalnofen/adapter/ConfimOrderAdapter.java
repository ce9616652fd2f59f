package com.zalnofen.adapter;

import android.content.Context;

/** Rows of a store order on the confirm screens: the same rows as the items' (ConfimOrderAdapter2). */
public class ConfimOrderAdapter extends ConfimOrderAdapter2 {

    public ConfimOrderAdapter(Context mContext) {
        super(mContext);
    }
}
