/*
 * Contract through which a presenter renders trade plans and shows loading, error or content
 * states per load type.
 */
package com.dx168.efsmobile.home.view;

import com.nortevio.data.TradePlan;

import java.util.List;

/**
 * The trade-plan screen as its presenter drives it; type is one of the presenter's TYPE_LOAD_*
 * values.
 */
public interface TradePlanView {
    void renderTradePlans(List<TradePlan> lists);

    void showLoading(int type);

    void showError(int type);

    void showContent(int type);
}
