/*
 * Shows the latest quote of one selected category out of a list, and lets the user cycle through
 * the list by tapping the name. setCategories fills the list and renders, subscribeQuoteData
 * registers quoteListener with MessageProxy, and each incoming quote is cached in quotes by its
 * sid on the main thread. render reads only the cached quote of the current category, so switching
 * categories shows the last known quote at once, or dashes until one arrives. stop unsubscribes
 * and empties the cache.
 */
package com.dx168.efsmobile.trade.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.Event;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;
import com.nortevio.quotation.QuoteCalculator;
import com.nortevio.tools.BigDecimalUtil;
import com.nortevio.tools.BusProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Price bar for one of a list of categories: name, last price and change, coloured by direction.
 * A tap on the name moves to the next category and posts GlobalQuotePriceCategoryChangeEvent.
 * Holds the chart toggle iv_showChart, which its host wires.
 */
public class GlobalQuotePriceView extends LinearLayout {
    private final List<Category> categories = new ArrayList<>();
    /**
     * Latest quote per category id (sid); kept across setCategories calls and emptied only by
     * stop.
     */
    private final Map<String, Quote> quotes = new HashMap<>();
    private int currentIndex;
    private TextView nameView;
    private TextView priceView;
    private TextView updropView;

    private final MessageProxy.OnQuoteListener quoteListener = new MessageProxy.OnQuoteListener() {
        @Override
        public void onNewQuote(final Quote quote) {
            // Quotes arrive off the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    // Every quote is cached, even for categories not on screen, so a later tap can
                    // render it without waiting.
                    quotes.put(quote.getSid(), quote);
                    if (quote.getSid().equals(getCurrentCategoryId())) {
                        render();
                    }
                }
            });
        }

        @Override
        public void onQiankun(Qiankun qiankun) {
        }
    };

    public GlobalQuotePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tv_global_quote_name);
        priceView = (TextView) findViewById(R.id.tv_global_quote_price);
        updropView = (TextView) findViewById(R.id.tv_global_quote_updrop);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero or one category there is nothing to switch to, so no event is posted.
                if (categories.size() < 2) {
                    return;
                }
                // Wraps around: with three categories, index 2 becomes (2 + 1) % 3 = 0.
                currentIndex = (currentIndex + 1) % categories.size();
                render();
                BusProvider.getInstance().post(new Event.GlobalQuotePriceCategoryChangeEvent());
            }
        });
    }

    public void setCategories(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        // Resets to the first category so the index never points past the end of a shorter new
        // list.
        currentIndex = 0;
        render();
    }

    public String getCurrentCategoryId() {
        return categories.isEmpty() ? null : categories.get(currentIndex).id;
    }

    public void subscribeQuoteData() {
        if (!categories.isEmpty()) {
            // Subscribes to all categories at once, not just the current one, which is what fills
            // the cache ahead of a tap.
            MessageProxy.getInstance().subscribe(categories, quoteListener);
        }
    }

    public void unsubscribeQuoteData() {
        MessageProxy.getInstance().unsubscribe();
    }

    public void stop() {
        unsubscribeQuoteData();
        quotes.clear();
    }

    private void render() {
        // Guards categories.get, which would throw on an empty list, for instance when render runs
        // before setCategories.
        if (categories.isEmpty()) {
            return;
        }
        Category category = categories.get(currentIndex);
        nameView.setText(category.name);
        Quote quote = quotes.get(category.id);
        // No quote yet for this category: both fields show dashes in the neutral colour.
        if (quote == null) {
            priceView.setText("--");
            updropView.setText("--");
            priceView.setTextColor(getResources().getColor(R.color.quote_price_black));
            updropView.setTextColor(getResources().getColor(R.color.quote_price_black));
            return;
        }
        double updrop = QuoteCalculator.computeUpdrop(quote);
        // Red for a rise, green for a fall, black when unchanged; both texts share the colour.
        int color = getResources().getColor(updrop > 0 ? R.color.quote_price_red
                : updrop < 0 ? R.color.quote_price_green : R.color.quote_price_black);
        priceView.setText(BigDecimalUtil.format(quote.now, category.decimalDigits));
        // Only a positive change gets an explicit plus sign; the percentage follows after two
        // spaces.
        updropView.setText((updrop > 0 ? "+" : "") + BigDecimalUtil.format(updrop, category.decimalDigits)
                + "  " + QuoteCalculator.computeUpdropPercent(quote));
        priceView.setTextColor(color);
        updropView.setTextColor(color);
    }
}
