/*
 * Binds WebXieyiActivity's topView, mLinearLayout and titleTitle fields to views under a source
 * root. It routes title_back clicks to onViewClicked through a debouncing listener that drops
 * rapid repeat taps. The one-argument constructor uses the window's decor view as that root.
 * Utils.findRequiredView throws when an id is missing, so the layout must contain all four ids.
 * unbind clears the fields and the click listener, and a second call throws IllegalStateException.
 */
package com.zalnofen.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnofen.R;

public class WebXieyiActivity_ViewBinding implements Unbinder {
  private WebXieyiActivity target;

  private View titleBackView;

  @UiThread
  public WebXieyiActivity_ViewBinding(WebXieyiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebXieyiActivity_ViewBinding(final WebXieyiActivity target, View source) {
    this.target = target;

    View view;
    target.topView = Utils.findRequiredView(source, R.id.top_view, "field 'topView'");
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mLinearLayout'", LinearLayout.class);
    target.titleTitle = Utils.findRequiredViewAsType(source, R.id.title_title, "field 'titleTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_back, "method 'onViewClicked'");
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebXieyiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topView = null;
    target.mLinearLayout = null;
    target.titleTitle = null;

    titleBackView.setOnClickListener(null);
    titleBackView = null;
  }
}
