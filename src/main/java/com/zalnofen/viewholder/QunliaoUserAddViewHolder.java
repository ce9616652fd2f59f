/*
 * Row holding a single add icon; tapping it opens SelectFriendActivity with the Context given at
 * construction.
 */
package com.zalnofen.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnofen.R;
import com.zalnofen.activity.SelectFriendActivity;

public class QunliaoUserAddViewHolder  extends BaseViewHolder {

    @BindView(R.id.ivAdd)
    ImageView ivAdd;
    public QunliaoUserAddViewHolder(View itemView, Context context) {
        super(itemView, context);
        // Views must be bound first, because the listener below is attached to ivAdd and would
        // fail on an unbound field.
        ButterKnife.bind(this,itemView);

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(mContext,SelectFriendActivity.class);
                mContext.startActivity(intent);
            }
        });
    }
}
