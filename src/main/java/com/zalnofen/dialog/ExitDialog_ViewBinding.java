/*
 * Connects ExitDialog's confirm view to its onClick method through a debouncing click listener,
 * and removes that listener again in unbind.
 */
package com.zalnofen.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnofen.R;

public class ExitDialog_ViewBinding implements Unbinder {
  private ExitDialog target;

  private View determineView;

  @UiThread
  public ExitDialog_ViewBinding(ExitDialog target) {
    // Looks the view up in the dialog window's decor view, so the dialog content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExitDialog_ViewBinding(final ExitDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.determine, "method 'onClick'");
    determineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    determineView.setOnClickListener(null);
    determineView = null;
  }
}
