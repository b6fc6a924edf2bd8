/*
 * Implements the chart's listener by forwarding the four events it acts on to QuoteDetailFragment
 * and ignoring the rest. The line type that comes with orientation changes is dropped, and a line
 * type change passes on only its value.
 */
package com.dx168.chart;

import com.dx168.efsmobile.quote.QuoteDetailFragment;
import com.google.gson.Gson;
import com.nortevio.chart.ChartFragment;
import com.nortevio.chart.model.LineType;
import com.nortevio.data.FinanceCalendar;

/**
 * Joins the quote detail screen's chart to the screen: turning to landscape and back, the line
 * type chosen and a tapped calendar event (read as the app's own calendar item) go to the
 * fragment.
 */
public class ChartListenerImpl implements ChartFragment.ChartListener {
    /**
     * The fragment whose chart this listener serves, held for the listener's whole life.
     */
    private final QuoteDetailFragment fragment;

    public ChartListenerImpl(QuoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void toLandscape(LineType lineType) {
        // Only the fragment's orientation changes; the line type shown is not passed on.
        fragment.changeToLandscape();
    }

    @Override
    public void toPortrait(LineType lineType) {
        fragment.changeToPortrait();
    }

    @Override
    public void onChangeLineType(LineType lineType) {
        fragment.onChangeLineType(lineType.value);
    }

    @Override
    public void onFinanceCalendarClick(String calendarJson) {
        // The calendar entry arrives as JSON and is read with a new Gson each time; JSON that is
        // not valid throws Gson's JsonSyntaxException here, inside the chart's callback.
        fragment.onEconomicCalendarClick(new Gson().fromJson(calendarJson, FinanceCalendar.class));
    }

    // The index banner and the index analytics: no index of this version has a banner, and the
    // screen counts no index events.

    @Override
    public void callPhone(LineType lineType, String index) {
    }

    @Override
    public void onApplyPermission(LineType lineType, String index) {
    }

    @Override
    public void onBindPhone(LineType lineType, String index) {
    }

    @Override
    public void onLogin(LineType lineType, String index) {
    }

    @Override
    public void onRegister(LineType lineType, String index) {
    }

    @Override
    public void onOpenAccount(LineType lineType, String index) {
    }

    @Override
    public void onKLineEnterIndexSetting(LineType lineType, String index) {
    }

    @Override
    public void onKLineChangeIndexType(LineType lineType, String index) {
    }

    /**
     * The help-page callbacks are ignored too.
     */
    @Override
    public void onHowUseForQK() {
    }

    @Override
    public void onHowUseForTJ() {
    }

    @Override
    public void onHowUseForQKT() {
    }

    @Override
    public void onHowUseForBY() {
    }
}
