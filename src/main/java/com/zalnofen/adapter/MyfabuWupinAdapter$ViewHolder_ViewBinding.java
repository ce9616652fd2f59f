/*
 * Fills the view fields of MyfabuWupinAdapter.ViewHolder from one inflated item_my_fabu_wupin row,
 * and clears them again in unbind. The constructor runs when the ViewHolder constructor calls
 * ButterKnife.bind, and it looks up each field by its R.id inside source. unbind may then be
 * called once, after which every bound field of the holder is null.
 */
package com.zalnofen.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnofen.R;

public class MyfabuWupinAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. It is non-null from construction until unbind, which treats null as
   * the already-unbound marker.
   */
  private MyfabuWupinAdapter.ViewHolder target;

  @UiThread
  public MyfabuWupinAdapter$ViewHolder_ViewBinding(MyfabuWupinAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the field's type. Utils throws
    // IllegalStateException naming the quoted field when the view is missing or has another type,
    // so a layout lacking any of these ids fails at bind time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvJindu = Utils.findRequiredViewAsType(source, R.id.tv_jindu, "field 'tvJindu'", TextView.class);
    target.btnXiajia = Utils.findRequiredViewAsType(source, R.id.btn_xiajia, "field 'btnXiajia'", Button.class);
    target.btnChakan = Utils.findRequiredViewAsType(source, R.id.btn_chakan, "field 'btnChakan'", Button.class);
    target.btnAll = Utils.findRequiredViewAsType(source, R.id.btn_all, "field 'btnAll'", Button.class);
    target.btnCkpinglun = Utils.findRequiredViewAsType(source, R.id.btn_ckpinglun, "field 'btnCkpinglun'", Button.class);
    target.btnShenhe = Utils.findRequiredViewAsType(source, R.id.btn_shenhe, "field 'btnShenhe'", Button.class);
    target.fr = Utils.findRequiredViewAsType(source, R.id.fr, "field 'fr'", FrameLayout.class);
    target.btnFahuol = Utils.findRequiredViewAsType(source, R.id.btn_fahuo, "field 'btnFahuol'", Button.class);
    target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
    // This is an untyped lookup because the field is a plain View, so no cast is needed.
    target.v = Utils.findRequiredView(source, R.id.v, "field 'v'");
    target.rlBody = Utils.findRequiredViewAsType(source, R.id.rl_body, "field 'rlBody'", RelativeLayout.class);
    // The field is declared as a TextView, so the view with id btn_houbu must be a TextView or one
    // of its subclasses.
    target.btn_houbu = Utils.findRequiredViewAsType(source, R.id.btn_houbu, "field 'btn_houbu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the field nulled before any view is cleared, so a second unbind
    // throws instead of clearing twice.
    MyfabuWupinAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPrice = null;
    target.tvJindu = null;
    target.btnXiajia = null;
    target.btnChakan = null;
    target.btnAll = null;
    target.btnCkpinglun = null;
    target.btnShenhe = null;
    target.fr = null;
    target.btnFahuol = null;
    target.fl = null;
    target.v = null;
    target.rlBody = null;
    target.btn_houbu = null;
  }
}
