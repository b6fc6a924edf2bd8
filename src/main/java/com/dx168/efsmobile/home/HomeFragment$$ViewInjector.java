/*
 * Looks up the home fragment's views by resource id, stores them in its fields and wires its two
 * click handlers. inject must run on an inflated layout, and reset nulls the same fields again.
 * Each lookup goes through findRequiredView, so an id missing from the layout fails inside inject,
 * with the quoted description naming the affected field or method, instead of leaving the field
 * null.
 */
package com.dx168.efsmobile.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;

public class HomeFragment$$ViewInjector {
  /**
   * source is the inflated root view. Each found view is cast to the declared type of its field,
   * so a layout element of a different class throws ClassCastException here rather than later.
   */
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.home.HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_content, "field 'coordinatorLayout'");
    target.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) view;
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = (android.support.design.widget.AppBarLayout) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (android.support.v7.widget.Toolbar) view;
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
    target.collapsingToolbarLayout = (android.support.design.widget.CollapsingToolbarLayout) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleView'");
    target.titleView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_banner_view, "field 'activityBannerView'");
    target.activityBannerView = (com.dx168.efsmobile.widgets.ActivityBannerView) view;
    view = finder.findRequiredView(source, R.id.toolbar_right_text_action, "field 'toolbarRightTextAction' and method 'onRightActionClick'");
    target.toolbarRightTextAction = (android.widget.TextView) view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls onRightActionClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRightActionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.quote_choose_view, "field 'quoteChooseView'");
    target.quoteChooseView = (com.dx168.efsmobile.home.widget.QuoteChooseView) view;
    view = finder.findRequiredView(source, R.id.dy_broadcast, "field 'dynamicBroadcastView'");
    target.dynamicBroadcastView = (com.dx168.efsmobile.widgets.DynamicBroadcastView) view;
    view = finder.findRequiredView(source, R.id.ll_temp_title_container, "field 'tempTitleContainerView'");
    target.tempTitleContainerView = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.vp_tab_main, "field 'tabViewPage'");
    target.tabViewPage = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = (android.support.design.widget.TabLayout) view;
    view = finder.findRequiredView(source, R.id.rl_hint_container, "field 'hintContainerView'");
    target.hintContainerView = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_bottom_hint, "field 'bottomHintView'");
    target.bottomHintView = (android.widget.TextView) view;
    // This view is looked up only to attach its click listener and has no field of its own, so
    // reset leaves it alone. The clicked view is passed on to onClick unchanged.
    view = finder.findRequiredView(source, R.id.tv_home_open_account, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls every view field that inject assigned, so the fragment keeps no references to views
   * after they are gone. The open-account view has no field and needs no clearing.
   */
  public static void reset(com.dx168.efsmobile.home.HomeFragment target) {
    target.coordinatorLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.collapsingToolbarLayout = null;
    target.titleView = null;
    target.activityBannerView = null;
    target.toolbarRightTextAction = null;
    target.quoteChooseView = null;
    target.dynamicBroadcastView = null;
    target.tempTitleContainerView = null;
    target.tabViewPage = null;
    target.tabLayout = null;
    target.hintContainerView = null;
    target.bottomHintView = null;
  }
}
