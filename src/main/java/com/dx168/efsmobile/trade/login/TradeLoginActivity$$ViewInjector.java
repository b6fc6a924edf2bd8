/*
 * Binds TradeLoginActivity's toolbar and status bar fields through ButterKnife's Finder and wires
 * the right action container's click to onRightActionClick. reset clears the two view fields
 * again.
 */
package com.dx168.efsmobile.trade.login;

import android.view.View;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class TradeLoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.trade.login.TradeLoginActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the string names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.common_toolbar, "field 'commonToolbar'");
    target.commonToolbar = (android.support.v7.widget.Toolbar) view;
    view = finder.findRequiredView(source, R.id.common_status_bar, "field 'commonStatusBar'");
    target.commonStatusBar = view;
    view = finder.findRequiredView(source, R.id.common_toolbar_right_action_container, "method 'onRightActionClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRightActionClick();
        }
      });
  }

  public static void reset(com.dx168.efsmobile.trade.login.TradeLoginActivity target) {
    target.commonToolbar = null;
    target.commonStatusBar = null;
  }
}
