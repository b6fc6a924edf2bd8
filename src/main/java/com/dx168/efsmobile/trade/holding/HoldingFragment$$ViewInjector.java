/*
 * Binds HoldingFragment's view fields and click handlers to the views of an already inflated
 * layout. inject looks up each id through the finder, casts the found view to the field's type and
 * assigns it, then attaches debounced listeners that forward clicks to the fragment. reset later
 * clears the same fields. inject must run after the layout exists, because every lookup is
 * required and fails when an id is absent. reset only nulls fields and leaves the listeners on the
 * views.
 */
package com.dx168.efsmobile.trade.holding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.widget.TradeProgressWidget;
import com.dx168.efsmobile.widgets.NestedRecyclerScrollView;

public class HoldingFragment$$ViewInjector
{
  /**
   * source is the root the caller passes in, here the fragment's inflated view. target is final so
   * the anonymous listeners can call back into it. The description string given to each lookup
   * names the field or method, and that string is what the failure reports when the id is missing
   * from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final HoldingFragment target, Object source)
  {
    // One local is reused for every lookup, and each assignment overwrites it before the next cast
    // or listener call.
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = ((NestedRecyclerScrollView) view);
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = ((RecyclerView) view);
    view = finder.findRequiredView(source, R.id.progress_widget, "field 'progressWidget'");
    target.progressWidget = ((TradeProgressWidget) view);
    view = finder.findRequiredView(source, R.id.stub_cover, "field 'stubView'");
    target.stubView = ((ViewStub) view);
    view = finder.findRequiredView(source, R.id.ll_commit_delegate_nav_container, "field 'navContainerView'");
    target.navContainerView = ((LinearLayout) view);
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tipView'");
    target.tipView = ((TextView) view);
    view = finder.findRequiredView(source, R.id.tv_total_money, "field 'totalMoneyView'");
    target.totalMoneyView = ((TextView) view);
    view = finder.findRequiredView(source, R.id.tv_holding_profit_loss_value, "field 'holdProfitLossView'");
    target.holdProfitLossView = ((TextView) view);
    view = finder.findRequiredView(source, R.id.tv_holding_enable_glod_value, "field 'holdEnableGoldView'");
    target.holdEnableGoldView = ((TextView) view);
    view = finder.findRequiredView(source, R.id.ll_risk_rate_container, "field 'riskRateLayout'");
    target.riskRateLayout = ((LinearLayout) view);
    view = finder.findRequiredView(source, R.id.tv_risk_rate, "field 'riskRate'");
    target.riskRate = ((TextView) view);
    view = finder.findRequiredView(source, R.id.tv_risk_rateLabel, "field 'riskLabel'");
    target.riskLabel = ((TextView) view);
    // This view is both stored and clickable, so one lookup feeds both the field and the listener
    // below.
    view = finder.findRequiredView(source, R.id.tv_transfer_funds, "field 'transferFunds' and method 'onClick'");
    target.transferFunds = ((TextView) view);
    // DebouncingOnClickListener swallows further clicks that arrive before it re-enables itself,
    // so a quick double tap starts one activity, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_has_holding_order_container, "field 'hasHoldingOrderContainerView'");
    target.hasHoldingOrderContainerView = ((LinearLayout) view);
    view = finder.findRequiredView(source, R.id.ll_trade_no_hoding_container, "field 'noHasHoldingOrderContainerView'");
    target.noHasHoldingOrderContainerView = ((LinearLayout) view);
    view = finder.findRequiredView(source, R.id.tv_trade_total_cost, "field 'totalCostView'");
    target.totalCostView = ((TextView) view);
    // From here on, views are looked up only to attach listeners. No field keeps them, so reset
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.rl_profitLossContainer, "method 'onLossContainerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLossContainerClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_riskRateContainer, "method 'onRiskContainerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRiskContainerClick();
        }
      });
    // Five ids in all route to the single onClick(View), which tells them apart by view.getId().
    // That is why the clicked view is passed through.
    view = finder.findRequiredView(source, R.id.rl_trade_holding_commit, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_trade_holding_delegate, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_sell, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_buy, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls exactly the sixteen fields inject assigned, so the fragment holds no view references
   * afterwards. The listeners set by inject stay on the views themselves.
   */
  public static void reset(HoldingFragment target) {
    target.scrollView = null;
    target.recyclerView = null;
    target.progressWidget = null;
    target.stubView = null;
    target.navContainerView = null;
    target.tipView = null;
    target.totalMoneyView = null;
    target.holdProfitLossView = null;
    target.holdEnableGoldView = null;
    target.riskRateLayout = null;
    target.riskRate = null;
    target.riskLabel = null;
    target.transferFunds = null;
    target.hasHoldingOrderContainerView = null;
    target.noHasHoldingOrderContainerView = null;
    target.totalCostView = null;
  }
}
