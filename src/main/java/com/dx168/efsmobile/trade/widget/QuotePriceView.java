/*
 * Shows a QuoteDetail's formatted price and change percent in two TextViews that share one colour,
 * and keeps the last formatted price for getCurrentPrice. All view changes and the stored price
 * are applied inside a runnable posted to the view.
 */
package com.dx168.efsmobile.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteDetail;
import com.dx168.efsmobile.quote.QuoteUtil;

/**
 * The latest price of the page's category and its change in percent, red above the previous close,
 * green below it.
 */
public class QuotePriceView extends LinearLayout {
    private TextView nowView;
    private TextView percentView;
    /**
     * Written only inside the posted runnable, so it changes only once that runnable has run.
     */
    private String currentPrice = "0";

    public QuotePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_quote_price, this);
        nowView = (TextView) findViewById(R.id.tv_quote_now);
        percentView = (TextView) findViewById(R.id.tv_quote_percent);
    }

    /**
     * May be called from the quote thread; the views change on the UI thread.
     */
    public void update(final QuoteDetail detail) {
        post(new Runnable() {
            @Override
            public void run() {
                // The stored price changes here, not when update is called, so getCurrentPrice
                // called right after update still returns the previous price.
                currentPrice = QuoteUtil.format(detail.now, detail.decimalDigits);
                // A price equal to the previous close shows in black, above it in red, below it in
                // green.
                int color = getResources().getColor(detail.now > detail.preClose ? R.color.quote_price_red
                        : detail.now < detail.preClose ? R.color.quote_price_green : R.color.quote_price_black);
                nowView.setText(currentPrice);
                nowView.setTextColor(color);
                // The percent text is shown exactly as delivered, with no formatting of its own.
                percentView.setText(detail.updropPercent);
                percentView.setTextColor(color);
            }
        });
    }

    /**
     * The last shown price as a number text, "0" before the first quote.
     */
    public String getCurrentPrice() {
        return currentPrice;
    }
}
