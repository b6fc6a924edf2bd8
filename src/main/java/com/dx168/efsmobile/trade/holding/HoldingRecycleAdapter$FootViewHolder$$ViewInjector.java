/*
 * Binds the two footer navigation layouts of a HoldingRecycleAdapter.FootViewHolder from a view
 * hierarchy, and clears them again. inject looks up each required id and casts it to
 * RelativeLayout; reset nulls both fields so the holder stops referring to those views.
 */
package com.dx168.efsmobile.trade.holding;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dx168.efsmobile.R;

public class HoldingRecycleAdapter$FootViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HoldingRecycleAdapter.FootViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_trade_holding_commit, "field 'holdingCommitNavView'");
    target.holdingCommitNavView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_trade_holding_delegate, "field 'holdingdelegateNavView'");
    target.holdingdelegateNavView = (RelativeLayout) view;
  }

  public static void reset(HoldingRecycleAdapter.FootViewHolder target) {
    target.holdingCommitNavView = null;
    target.holdingdelegateNavView = null;
  }
}
