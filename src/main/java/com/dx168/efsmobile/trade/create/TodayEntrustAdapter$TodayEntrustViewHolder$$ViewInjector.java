/*
 * Binds each view of a today-entrust list row to the matching field of
 * TodayEntrustAdapter.TodayEntrustViewHolder, and clears those fields again. ButterKnife.inject in
 * the holder's constructor leads here, and reset undoes it. Both methods cover the same ten
 * fields, so a field added to one belongs in the other as well.
 */
package com.dx168.efsmobile.trade.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class TodayEntrustAdapter$TodayEntrustViewHolder$$ViewInjector {
  /**
   * Each id is looked up under source with findRequiredView, which fails with the quoted field
   * name when the layout has no such id. The result is then cast to the field's type, so a view of
   * another class fails at its cast line.
   */
  public static void inject(ButterKnife.Finder finder, final TodayEntrustAdapter.TodayEntrustViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_buy_or_sell_hint, "field 'buySellImg'");
    target.buySellImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_category, "field 'category'");
    target.category = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_delegate_number, "field 'delegate'");
    target.delegate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cont_number, "field 'tradingVolume'");
    target.tradingVolume = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_delegate_prices, "field 'delegatePrice'");
    target.delegatePrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_status, "field 'status'");
    target.status = (TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_bid, "field 'cancelBid'");
    target.cancelBid = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_bailMoney, "field 'bailMoney'");
    target.bailMoney = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_bailMoneyContainer, "field 'bailMoneyParent'");
    target.bailMoneyParent = (LinearLayout) view;
  }

  /**
   * Nulls every field that inject set, so the holder no longer refers to the row's views.
   */
  public static void reset(TodayEntrustAdapter.TodayEntrustViewHolder target) {
    target.buySellImg = null;
    target.category = null;
    target.time = null;
    target.delegate = null;
    target.tradingVolume = null;
    target.delegatePrice = null;
    target.status = null;
    target.cancelBid = null;
    target.bailMoney = null;
    target.bailMoneyParent = null;
  }
}
