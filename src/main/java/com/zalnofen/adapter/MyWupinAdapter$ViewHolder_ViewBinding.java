/*
 * Wires the views of one item_my_wupin row into a MyWupinAdapter.ViewHolder. The constructor looks
 * up each view by id under the row's root and stores it in the holder's fields, and unbind() sets
 * those fields back to null. ButterKnife.bind, called from the holder's constructor, reaches this
 * class, and unbind may succeed only once per binding.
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

public class MyWupinAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind sets it to null, which is how a second unbind
   * is detected.
   */
  private MyWupinAdapter.ViewHolder target;

  @UiThread
  public MyWupinAdapter$ViewHolder_ViewBinding(MyWupinAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source by id and casts the view to the given type; if an id is missing,
    // Butter Knife throws, and the quoted field text names the field in that error, so a layout
    // lacking any of these ids fails as soon as the row is created.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvJindu = Utils.findRequiredViewAsType(source, R.id.tv_jindu, "field 'tvJindu'", TextView.class);
    target.btnCancle = Utils.findRequiredViewAsType(source, R.id.btn_cancle, "field 'btnCancle'", Button.class);
    target.btnTuikuan = Utils.findRequiredViewAsType(source, R.id.btn_tuikuan, "field 'btnTuikuan'", Button.class);
    target.btnShouhuo = Utils.findRequiredViewAsType(source, R.id.btn_shouhuo, "field 'btnShouhuo'", Button.class);
    target.btnPingjia = Utils.findRequiredViewAsType(source, R.id.btn_pingjia, "field 'btnPingjia'", Button.class);
    target.btnZhifu = Utils.findRequiredViewAsType(source, R.id.btn_zhifu, "field 'btnZhifu'", Button.class);
    target.btnTuikuan2 = Utils.findRequiredViewAsType(source, R.id.btn_tuikuan2, "field 'btnTuikuan2'", Button.class);
    target.rlBody = Utils.findRequiredViewAsType(source, R.id.rl_body, "field 'rlBody'", RelativeLayout.class);
    // v is stored as a plain View, so no cast is made.
    target.v = Utils.findRequiredView(source, R.id.v, "field 'v'");
    // Cast to TextView to match the field types declared in the holder.
    target.btnWuliu = Utils.findRequiredViewAsType(source, R.id.btn_wuliu, "field 'btnWuliu'", TextView.class);
    target.btnShouHuo2 = Utils.findRequiredViewAsType(source, R.id.btn_shouhuo2, "field 'btnShouHuo2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWupinAdapter.ViewHolder target = this.target;
    // Reading target into a local and nulling the field before clearing makes any later unbind
    // throw here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.tvTitle = null;
    target.tvPrice = null;
    target.tvJindu = null;
    target.btnCancle = null;
    target.btnTuikuan = null;
    target.btnShouhuo = null;
    target.btnPingjia = null;
    target.btnZhifu = null;
    target.btnTuikuan2 = null;
    target.rlBody = null;
    target.v = null;
    target.btnWuliu = null;
    target.btnShouHuo2 = null;
  }
}
