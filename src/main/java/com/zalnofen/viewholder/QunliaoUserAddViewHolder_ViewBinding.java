/*
 * Finds ivAdd in the source view by id and assigns it to the holder; ButterKnife's required-view
 * lookup fails if the view is missing or of another type. unbind clears the field and the target,
 * and a second call throws IllegalStateException.
 */
package com.zalnofen.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnofen.R;

public class QunliaoUserAddViewHolder_ViewBinding implements Unbinder {
    private QunliaoUserAddViewHolder target;

    @UiThread
    public QunliaoUserAddViewHolder_ViewBinding(QunliaoUserAddViewHolder target, View source) {
        this.target = target;

        target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        QunliaoUserAddViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivAdd = null;
    }

}
