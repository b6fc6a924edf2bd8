/*
 * Binds every view field of QuoteDetailAdapter.ViewHolder to the view with the matching id, found
 * through the ButterKnife Finder from source, and reset nulls all of them again. Four fields are
 * required: now, updrop, updropPercent and quotationContainer. findRequiredView fails for these
 * when the layout lacks the id, and the quoted string names the field in that error. Every other
 * field goes through findOptionalView and stays null when its id is absent, which is why
 * updateQuotation checks those fields before use. inject and reset must cover the same set of
 * fields, or a reset holder keeps a stale view reference.
 */
package com.dx168.efsmobile.quote;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class QuoteDetailAdapter$ViewHolder$$ViewInjector {
  /**
   * Fills the fields of target one by one from source, casting each found view to the field type;
   * a cast fails if the id belongs to a view of another kind.
   */
  public static void inject(ButterKnife.Finder finder, final QuoteDetailAdapter.ViewHolder target, Object source) {
    View view;
    // Required lookup: the description string is used only to name the missing field when the id
    // cannot be found.
    view = finder.findRequiredView(source, R.id.tv_now, "field 'now'");
    target.now = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_updrop, "field 'updrop'");
    target.updrop = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_updrop_percent, "field 'updropPercent'");
    target.updropPercent = (TextView) view;
    // From here to the divider and button, lookups are optional and leave a null field when the id
    // is absent from this layout.
    view = finder.findOptionalView(source, R.id.tv_buy_value);
    target.buyValue = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_high_value);
    target.highValue = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_sell_value);
    target.sellValue = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_low_value);
    target.lowValue = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_open_value);
    target.openValue = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_quote_name);
    target.quoteName = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_pre_value);
    target.preClose = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_amplitude_value);
    target.amplitude = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_total_value);
    target.total = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_trade_volume_value);
    target.tradeVolume = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_ratio_value);
    target.ratio = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_differ_value);
    target.differ = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_average_value);
    target.average = (TextView) view;
    view = finder.findOptionalView(source, R.id.high_label);
    target.highLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.pre_close_label);
    target.preCloseLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.low_label);
    target.lowLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.open_label);
    target.openLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_buy_label);
    target.buyLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_sell_label);
    target.sellLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_amplitude_label);
    target.amplitudeLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_total_label);
    target.totalLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_ratio_label);
    target.ratioLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_trade_volume_label);
    target.volumeLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_differ_label);
    target.differLabel = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_average_label);
    target.averageLabel = (TextView) view;
    // The divider keeps the plain View type, because only its background colour is changed, so no
    // cast is needed.
    view = finder.findOptionalView(source, R.id.v_quote_divider);
    target.quoteDivider = view;
    // The portrait switch is cast to Button, matching its field type in ViewHolder.
    view = finder.findOptionalView(source, R.id.btn_change_to_portrait);
    target.changeToPortrait = (Button) view;
    // The container is required again, because updateQuotation sets its background without a null
    // check.
    view = finder.findRequiredView(source, R.id.quotation_container, "field 'quotationContainer'");
    target.quotationContainer = view;
  }

  /**
   * Sets every field injected above back to null, so the holder no longer refers to the views of a
   * layout it was unbound from.
   */
  public static void reset(QuoteDetailAdapter.ViewHolder target) {
    target.now = null;
    target.updrop = null;
    target.updropPercent = null;
    target.buyValue = null;
    target.highValue = null;
    target.sellValue = null;
    target.lowValue = null;
    target.openValue = null;
    target.quoteName = null;
    target.preClose = null;
    target.amplitude = null;
    target.total = null;
    target.tradeVolume = null;
    target.ratio = null;
    target.differ = null;
    target.average = null;
    target.highLabel = null;
    target.preCloseLabel = null;
    target.lowLabel = null;
    target.openLabel = null;
    target.buyLabel = null;
    target.sellLabel = null;
    target.amplitudeLabel = null;
    target.totalLabel = null;
    target.ratioLabel = null;
    target.volumeLabel = null;
    target.differLabel = null;
    target.averageLabel = null;
    target.quoteDivider = null;
    target.changeToPortrait = null;
    target.quotationContainer = null;
  }
}
