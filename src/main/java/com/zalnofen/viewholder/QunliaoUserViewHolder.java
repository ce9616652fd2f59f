/*
 * Row holder for a user avatar and name. Binding happens in the constructor, and tapping the
 * avatar only shows a short toast with the fixed text "user"; nothing here sets the name text or
 * image.
 */
package com.zalnofen.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnofen.R;
import com.zalnofen.util.ToastUtil;

public class QunliaoUserViewHolder extends BaseViewHolder {

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;

    public QunliaoUserViewHolder(View itemView, Context context) {
        super(itemView, context);
        ButterKnife.bind(this,itemView);

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showShort(mContext,"user");
            }
        });
    }
}
