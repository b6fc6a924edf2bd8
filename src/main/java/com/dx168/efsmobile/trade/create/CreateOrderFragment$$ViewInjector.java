/*
 * Binds and unbinds the two category views of CreateOrderFragment, always running the base
 * fragment's binder first so the inherited views are handled too.
 */
package com.dx168.efsmobile.trade.create;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.BaseManageBidFragment$$ViewInjector;

public class CreateOrderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.trade.create.CreateOrderFragment target, Object source) {
    com.dx168.efsmobile.trade.BaseManageBidFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with this field description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.sp_category, "field 'spinner'");
    target.spinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.tv_category, "field 'categoryView'");
    target.categoryView = (TextView) view;
  }

  /**
   * Clears the base fragment's views first, then nulls these two, so no views are kept once reset
   * runs.
   */
  public static void reset(com.dx168.efsmobile.trade.create.CreateOrderFragment target) {
    com.dx168.efsmobile.trade.BaseManageBidFragment$$ViewInjector.reset(target);
    target.spinner = null;
    target.categoryView = null;
  }
}
