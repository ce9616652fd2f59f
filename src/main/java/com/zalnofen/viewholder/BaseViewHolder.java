/*
 * RecyclerView row holder that also keeps the Context it was built with, so subclasses can start
 * activities, show toasts and read preferences.
 */
package com.zalnofen.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Context mContext;


    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
    }



}
