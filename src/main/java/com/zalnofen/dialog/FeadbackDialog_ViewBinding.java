/*
 * Fills FeadbackDialog's three bound fields from a view tree and routes clicks on the close icon
 * and the confirm button to its onClick(View). unbind clears the fields and the listeners. The
 * direct field assignments need those fields to be non-private.
 */
package com.zalnofen.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnofen.R;

public class FeadbackDialog_ViewBinding implements Unbinder {
  private FeadbackDialog target;

  private View ivCancleView;

  private View determineView;

  @UiThread
  public FeadbackDialog_ViewBinding(FeadbackDialog target) {
    // Uses the window's decor view, so the dialog content must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeadbackDialog_ViewBinding(final FeadbackDialog target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is missing or the view has the wrong type. The
    // description string names the field or method in that error.
    target.etFeadback = Utils.findRequiredViewAsType(source, R.id.et_feadback, "field 'etFeadback'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_cancle, "field 'ivCancle' and method 'onClick'");
    target.ivCancle = Utils.castView(view, R.id.iv_cancle, "field 'ivCancle'", ImageView.class);
    ivCancleView = view;
    // The debouncing listener ignores further clicks until the first one has been handled on the
    // main thread, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.determine, "field 'determine' and method 'onClick'");
    target.determine = Utils.castView(view, R.id.determine, "field 'determine'", Button.class);
    determineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local so its fields can still be cleared after this.target is nulled.
    // A second unbind throws.
    FeadbackDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeadback = null;
    target.ivCancle = null;
    target.determine = null;

    ivCancleView.setOnClickListener(null);
    ivCancleView = null;
    determineView.setOnClickListener(null);
    determineView = null;
  }
}
