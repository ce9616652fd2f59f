/*
 * Binds the ViewHolder's view fields to the views inside one inflated item row, and later clears
 * them again. The constructor runs first and looks up each view by its id under source. unbind may
 * then be called once: it drops the target reference and nulls every field the constructor set.
 */
package com.zalnofen.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnofen.R;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyfabuworkckAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the holder; it is null once unbind has run, which is how a
   * second unbind call is detected.
   */
  private MyfabuworkckAdapter.ViewHolder target;

  @UiThread
  public MyfabuworkckAdapter$ViewHolder_ViewBinding(MyfabuworkckAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class; Butter Knife's
    // required lookups throw if the view is absent, and the quoted field name goes into that error
    // message.
    target.ivUser = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'ivUser'", CircleImageView.class);
    target.star = Utils.findRequiredViewAsType(source, R.id.star, "field 'star'", RatingBar.class);
    target.btnXuan = Utils.findRequiredViewAsType(source, R.id.btn_xuan, "field 'btnXuan'", Button.class);
    target.rlBody = Utils.findRequiredViewAsType(source, R.id.rl_body, "field 'rlBody'", LinearLayout.class);
    target.btnZhifur = Utils.findRequiredViewAsType(source, R.id.btn_zhifur, "field 'btnZhifur'", Button.class);
    target.btnChakan = Utils.findRequiredViewAsType(source, R.id.btn_chakan, "field 'btnChakan'", Button.class);
    target.llPingLun = Utils.findRequiredViewAsType(source, R.id.ll_pinglun, "field 'llPingLun'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // vDivider is fetched without a cast because the holder declares it as a plain View.
    target.vDivider = Utils.findRequiredView(source, R.id.v_divider, "field 'vDivider'");
    target.rl = Utils.findRequiredViewAsType(source, R.id.rl, "field 'rl'", RelativeLayout.class);
    target.btnLianXi = Utils.findRequiredViewAsType(source, R.id.btn_lianxi, "field 'btnLianXi'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyfabuworkckAdapter.ViewHolder target = this.target;
    // A second call finds target already null and fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUser = null;
    target.star = null;
    target.btnXuan = null;
    target.rlBody = null;
    target.btnZhifur = null;
    target.btnChakan = null;
    target.llPingLun = null;
    target.tvName = null;
    target.vDivider = null;
    target.rl = null;
    target.btnLianXi = null;
  }
}
