/*
 * Binds the six text views of the create-bid confirmation layout to BaseCreateBidDialog's fields,
 * and clears them again. inject needs every id to exist under source and casts each view to
 * TextView; reset nulls the same six fields.
 */
package com.dx168.efsmobile.trade.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class BaseCreateBidDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseCreateBidDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_price, "field 'priceView'");
    target.priceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_volume, "field 'volumeView'");
    target.volumeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_fee, "field 'feeView'");
    target.feeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_direction_number_hint, "field 'directionNumberHint'");
    target.directionNumberHint = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_market_price_hint, "field 'marketPriceHint'");
    target.marketPriceHint = (TextView) view;
  }

  public static void reset(BaseCreateBidDialog target) {
    target.nameView = null;
    target.priceView = null;
    target.volumeView = null;
    target.feeView = null;
    target.directionNumberHint = null;
    target.marketPriceHint = null;
  }
}
