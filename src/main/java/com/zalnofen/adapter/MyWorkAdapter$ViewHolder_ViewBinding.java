/*
 * Fills the nine view fields of a MyWorkAdapter.ViewHolder from an inflated item row, and clears
 * them again. The constructor looks up each field by resource id in the source view and casts it
 * to that field's widget type. unbind then nulls every field and the stored target, so it can run
 * only once per binding.
 */
package com.zalnofen.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnofen.R;

public class MyWorkAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs; a null value afterwards marks the binding as cleared.
   */
  private MyWorkAdapter.ViewHolder target;

  @UiThread
  public MyWorkAdapter$ViewHolder_ViewBinding(MyWorkAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field if the id is absent from
    // source or the view is not of the given class, so the row layout must contain all nine ids.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.tvJindu = Utils.findRequiredViewAsType(source, R.id.tv_jindu, "field 'tvJindu'", TextView.class);
    target.btnComment = Utils.findRequiredViewAsType(source, R.id.btn_comment, "field 'btnComment'", Button.class);
    target.rlBody = Utils.findRequiredViewAsType(source, R.id.rl_body, "field 'rlBody'", RelativeLayout.class);
    target.btnWangong = Utils.findRequiredViewAsType(source, R.id.btn_wangong, "field 'btnWangong'", Button.class);
    target.btnChaKan = Utils.findRequiredViewAsType(source, R.id.btn_chakan, "field 'btnChaKan'", Button.class);
    target.btnLianXi = Utils.findRequiredViewAsType(source, R.id.btn_lianxi, "field 'btnLianXi'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWorkAdapter.ViewHolder target = this.target;
    // A second unbind call lands here and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPrice = null;
    target.tvInfo = null;
    target.tvJindu = null;
    target.btnComment = null;
    target.rlBody = null;
    target.btnWangong = null;
    target.btnChaKan = null;
    target.btnLianXi = null;
  }
}
