/*
 * Binds OrderActivity's tab strip, pager and toolbar text view by id through the finder, and sends
 * taps on the toolbar's right action container to onRightActionClick through a debouncing
 * listener. reset clears the three view fields again but leaves the click listener in place.
 */
package com.dx168.efsmobile.trade.order;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;

public class OrderActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OrderActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.vp_order, "field 'orderViewPager'");
    target.orderViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.common_toolbar_right_text_action, "field 'rightTextAction'");
    target.rightTextAction = (TextView) view;
    // The container view is used only to attach the listener and is never stored in a field, so
    // reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.common_toolbar_right_action_container, "method 'onRightActionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRightActionClick();
        }
      });
  }

  public static void reset(OrderActivity target) {
    target.tabLayout = null;
    target.orderViewPager = null;
    target.rightTextAction = null;
  }
}
