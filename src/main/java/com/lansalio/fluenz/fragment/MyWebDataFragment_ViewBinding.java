/*
 * Connects a MyWebDataFragment to its inflated layout. The constructor stores the web view in the
 * fragment and sends debounced sidebar button taps to openSidebar. unbind removes both again and
 * may run only once per binding.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

import androidx.annotation.UiThread;

public class MyWebDataFragment_ViewBinding implements Unbinder {
  private MyWebDataFragment target;

  private View viewSidebarButton;

  @UiThread
  public MyWebDataFragment_ViewBinding(final MyWebDataFragment target, View source) {
    this.target = target;

    View view;
    target.myWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'myWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.sidebar_button, "method 'openSidebar'");
    viewSidebarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSidebar();
      }
    });
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    MyWebDataFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myWebView = null;

    viewSidebarButton.setOnClickListener(null);
    viewSidebarButton = null;
  }
}
