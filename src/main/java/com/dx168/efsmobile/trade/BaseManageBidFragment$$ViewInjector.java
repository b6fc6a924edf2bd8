/*
 * Binds each view field of BaseManageBidFragment to the view with the matching resource id in the
 * source, and hooks click listeners that forward to the fragment's handler methods. inject has to
 * run after the fragment's layout is inflated, because every lookup is required: a missing id
 * fails with a message built from the quoted field or method name. reset clears the same field
 * references once the view hierarchy is gone. Clicks pass through DebouncingOnClickListener, which
 * drops a second click that arrives before the first one has been handled.
 */
package com.dx168.efsmobile.trade;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.order.widget.SwitchView;
import com.dx168.efsmobile.trade.widget.FiveSalesView;
import com.dx168.efsmobile.trade.widget.NumberSettingView;
import com.dx168.efsmobile.trade.widget.QuotePriceView;
import com.dx168.efsmobile.trade.widget.TradeProgressWidget;

public class BaseManageBidFragment$$ViewInjector {
  /**
   * Each lookup uses the Finder to search the source for one id, then casts the result to the
   * field's declared type. A layout that uses the id for a different widget class fails here with
   * a ClassCastException instead of later in the fragment.
   */
  public static void inject(ButterKnife.Finder finder, final com.dx168.efsmobile.trade.BaseManageBidFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_widget, "field 'progressWidget'");
    target.progressWidget = (TradeProgressWidget) view;
    view = finder.findRequiredView(source, R.id.stub_cover, "field 'stubView'");
    target.stubView = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.rl_today_entrust_container, "field 'todayEntrustContainer'");
    target.todayEntrustContainer = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.price_setting, "field 'priceSetting'");
    target.priceSetting = (NumberSettingView) view;
    view = finder.findRequiredView(source, R.id.volume_setting, "field 'volumeSetting'");
    target.volumeSetting = (NumberSettingView) view;
    view = finder.findRequiredView(source, R.id.rl_quote_container, "field 'quotePriceView'");
    target.quotePriceView = (QuotePriceView) view;
    view = finder.findRequiredView(source, R.id.sv_price_type, "field 'priceTypeView'");
    target.priceTypeView = (SwitchView) view;
    view = finder.findRequiredView(source, R.id.ll_buy_sell_container, "field 'fiveSalesView'");
    target.fiveSalesView = (FiveSalesView) view;
    view = finder.findRequiredView(source, R.id.fl_chart_container, "field 'chartContainer'");
    target.chartContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.price_range_value_min, "field 'priceViewMin'");
    target.priceViewMin = (TextView) view;
    view = finder.findRequiredView(source, R.id.price_range_value_max, "field 'priceViewMax'");
    target.priceViewMax = (TextView) view;
    view = finder.findRequiredView(source, R.id.max_volume_value, "field 'volumeViewMax'");
    target.volumeViewMax = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_buy, "field 'operationButton'");
    target.operationButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_today_entrust_empty, "field 'entrustEmptyView'");
    // The empty-state view is stored as a plain View with no cast, so any widget type may carry
    // this id.
    target.entrustEmptyView = view;
    view = finder.findRequiredView(source, R.id.tv_cash_deposit_value, "field 'cashDepositView'");
    target.cashDepositView = (TextView) view;
    view = finder.findRequiredView(source, R.id.max_number_label, "field 'maxVolumeLabelView'");
    target.maxVolumeLabelView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_price_type, "field 'priceTypeText'");
    target.priceTypeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_price_type, "field 'priceTypeContainer'");
    target.priceTypeContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rl_priceRangeContainer, "field 'priceRangeLayout'");
    target.priceRangeLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_priceMarketContainer, "field 'priceMarketLayout'");
    target.priceMarketLayout = (RelativeLayout) view;
    // The click bindings below register listeners only and write no fields, which is why reset has
    // nothing to undo for them.
    view = finder.findRequiredView(source, R.id.ll_howToUseFive, "method 'onHowToUseFiveClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onHowToUseFiveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.chart_view_mask_layer, "method 'onChartClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onChartClicked();
        }
      });
    // Three ids share onPercentClicked and pass the clicked view on. The handler tells the
    // one-third, one-half and all buttons apart by that view's id.
    view = finder.findRequiredView(source, R.id.tv_one_third, "method 'onPercentClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPercentClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_one_second, "method 'onPercentClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPercentClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_all, "method 'onPercentClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPercentClicked(p0);
        }
      });
    // The quote icon toggles the chart panel through onClickedQuote.
    view = finder.findRequiredView(source, R.id.iv_icon, "method 'onClickedQuote'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClickedQuote();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_condition_order_container, "method 'onConditionOrderClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onConditionOrderClick();
        }
      });
    // onTradeCourse receives the clicked view, but this binding and the other views here all lead
    // to the same handler.
    view = finder.findRequiredView(source, R.id.ll_course_container, "method 'onTradeCourse'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onTradeCourse(p0);
        }
      });
  }
  /**
   * Sets all twenty injected fields back to null so the fragment holds no references to a
   * destroyed view tree. Listeners already set on those views stay attached to the views
   * themselves.
   */
  public static void reset(com.dx168.efsmobile.trade.BaseManageBidFragment target) {
    target.progressWidget = null;
    target.stubView = null;
    target.todayEntrustContainer = null;
    target.priceSetting = null;
    target.volumeSetting = null;
    target.quotePriceView = null;
    target.priceTypeView = null;
    target.fiveSalesView = null;
    target.chartContainer = null;
    target.priceViewMin = null;
    target.priceViewMax = null;
    target.volumeViewMax = null;
    target.operationButton = null;
    target.entrustEmptyView = null;
    target.cashDepositView = null;
    target.maxVolumeLabelView = null;
    target.priceTypeText = null;
    target.priceTypeContainer = null;
    target.priceRangeLayout = null;
    target.priceMarketLayout = null;
  }
}
