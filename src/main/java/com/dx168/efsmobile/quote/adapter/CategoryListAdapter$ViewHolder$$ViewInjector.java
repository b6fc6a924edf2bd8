package com.dx168.efsmobile.quote.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class CategoryListAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing, so the row layout must contain all four views.
   */
  public static void inject(ButterKnife.Finder finder, final CategoryListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_quote_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_quote_price, "field 'price'");
    target.price = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_quote_range, "field 'range'");
    target.range = (TextView) view;
    view = finder.findRequiredView(source, R.id.cb_quote, "field 'check'");
    target.check = (CheckBox) view;
  }

  /**
   * Drops the view references so the holder no longer holds the row views.
   */
  public static void reset(CategoryListAdapter.ViewHolder target) {
    target.name = null;
    target.price = null;
    target.range = null;
    target.check = null;
  }
}
