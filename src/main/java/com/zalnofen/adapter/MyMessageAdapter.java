package com.zalnofen.adapter;

import android.content.Context;

/** The reviews of one work: the same rows as a profile's reviews (InfoCommentAdapter). */
public class MyMessageAdapter extends InfoCommentAdapter {

    public MyMessageAdapter(Context mContext) {
        super(mContext);
    }
}
