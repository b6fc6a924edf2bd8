/*
 * A ten-row order-book widget: five sell rows stacked above five buy rows. Each row is inflated
 * once from item_buy_sell at construction, and the rows are only rewritten afterwards. Quotes
 * passed to update() are posted to the UI thread and applied only when their sid matches the
 * current category. The listener then receives the price of the row picked by
 * setSelectedBackground for the current operation. The listener also gets row taps, which report
 * the tapped row's screen point, its price and its text color. setCategory and
 * setSelectedBackground must run before the first quote, because a refresh reads both category and
 * selectedView.
 */
package com.dx168.efsmobile.trade.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevio.data.FiveSales;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.menu.PriceType;
import com.dx168.efsmobile.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five sell and five buy price levels. A tapped row reports its price and position. After
 * each refresh it reports the price of the row chosen for the current operation.
 */
public class FiveSalesView extends LinearLayout implements View.OnClickListener {
    private LinearLayout sellContainer;
    private LinearLayout buyContainer;
    private LinearLayout howToUseFive;
    private View separatorView;

    /**
     * Rows in on-screen order, top to bottom, so index 4 of sellViews is the sell row nearest the
     * buy rows.
     */
    private List<View> sellViews = new ArrayList<>(5);
    private List<View> buyViews = new ArrayList<>(5);

    private Category category;

    private Operation operation = Operation.BUY;
    private PriceType priceType;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private Drawable pressItemDrawable;
    private View selectedView;
    private FiveSalesListener listener;
    /**
     * Cleared by setCategory; nothing in this class reads it.
     */
    private boolean isInitData = false;

    public void setCategory(Category c) {
        category = c;
        // Resets the flag when the instrument changes; the rows keep their old text until a
        // matching quote arrives.
        isInitData = false;
    }

    public void setOperation(Operation operation) {
        // A change of operation takes effect on the selected row only at the next
        // setSelectedBackground call.
        this.operation = operation;
    }

    public void setFiveSalesListener(FiveSalesListener listener) {
        this.listener = listener;
    }

    public FiveSalesView(Context context) {
        this(context, null);
    }

    public FiveSalesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FiveSalesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_five_sales, this);
        setOrientation(LinearLayout.VERTICAL);
        sellContainer = (LinearLayout) findViewById(R.id.ll_sell_container);
        buyContainer = (LinearLayout) findViewById(R.id.ll_buy_container);
        howToUseFive = (LinearLayout) findViewById(R.id.ll_howToUseFive);
        separatorView = findViewById(R.id.v_separator);
        selectedBackground = getResources().getDrawable(R.drawable.five_sale_selected_item_bg);
        unselectedBackground = getResources().getDrawable(R.drawable.five_sale_unselected_item_bg);
        // The widget's own background is set to the unselected drawable. The selected and press
        // drawables are loaded here but not applied anywhere in this class.
        setBackgroundDrawable(unselectedBackground);
        pressItemDrawable = getResources().getDrawable(R.drawable.five_buy_sell_press);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 5; i++) {
            View view = inflater.inflate(R.layout.item_buy_sell, sellContainer, false);
            // The click listener sits on the inner rl_buy_sell view, so onClick receives that view
            // and looks up tv_price beneath it.
            ViewHolder.get(view, R.id.rl_buy_sell).setOnClickListener(this);
            sellContainer.addView(view);
            sellViews.add(view);
        }
        for (int i = 0; i < 5; i++) {
            View view = inflater.inflate(R.layout.item_buy_sell, buyContainer, false);
            ViewHolder.get(view, R.id.rl_buy_sell).setOnClickListener(this);
            buyContainer.addView(view);
            buyViews.add(view);
        }
    }

    /**
     * Slides the given view 200 px to the left over one second with an overshoot; the loc argument
     * is not read.
     */
    public void slideview(View view, int[] loc) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -200,
                0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setStartOffset(0);
        translateAnimation.setFillBefore(true);
        view.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            TextView textView = (TextView) ViewHolder.get(v, R.id.tv_price);
            int[] loc = new int[2];
            Point point = new Point();
            v.getLocationOnScreen(loc);
            point.set(loc[0], loc[1]);
            // The reported x is the row's screen x plus the price text's left offset, so it points
            // at the price text rather than the row's edge.
            point.x += textView.getLeft();
            try {
                listener.onItemClicked(point, new Float(textView.getText().toString()), textView.getCurrentTextColor());
            } catch (NumberFormatException e) {
            }
        }
    }

    public void update(final Quote quote) {
        // Quotes without order-book data are dropped. The rest are posted so that the views are
        // changed on the UI thread even when update is called from elsewhere.
        if (quote.fiveSales != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged(quote);
                }
            });
        }
    }

    /**
     * Despite its name, this method changes no drawable; it stores the price type and picks the
     * reference row. In limit mode the row's price is reported at once, without waiting for a
     * quote.
     */
    public void setSelectedBackground(PriceType priceType) {
        this.priceType = priceType;
        setSelectedView();
        if (priceType == PriceType.Limit_Price) {
            fireMarketPrice();
        }
    }

    private void setSelectedView() {
        // Buying references the lowest ask (sell level 1, the bottom sell row), and selling
        // references the highest bid (buy level 1, the top buy row). Any other operation leaves
        // the previous selection in place.
        if (operation == Operation.BUY) {
            selectedView = sellViews.get(sellViews.size() - 1);
        } else if (operation == Operation.SELL) {
            selectedView = buyViews.get(0);
        }
    }

    /**
     * Prices above the previous close are shown red, prices below it green, and equal prices
     * black.
     */
    private int getTextColor(double nowPrice, double prePrice) {
        if (nowPrice > prePrice) {
            return getResources().getColor(R.color.quote_price_red);
        } else if (nowPrice < prePrice) {
            return getResources().getColor(R.color.quote_price_green);
        } else {
            return getResources().getColor(R.color.quote_price_black);
        }
    }

    private void notifyDataChanged(Quote quote) {
        if (quote.getSid().equals(category.id)) {
            FiveSales fs = quote.fiveSales;
            //卖
            String label = "卖";
            // Sell levels are written bottom-up, so level 1 lands in row 4 next to the buy list.
            // If more than five levels arrived, viewIndex would go negative and sellViews.get
            // would throw.
            int viewIndex = 4;
            for (int i = 0, len = fs.sell.size(); i < len; i++, viewIndex--) {
                FiveSales.Order order = fs.sell.get(i);
                View itemView = sellViews.get(viewIndex);
                ((TextView) ViewHolder.get(itemView, R.id.tv_label)).setText(label + (i + 1));
                ((TextView) ViewHolder.get(itemView, R.id.tv_price)).setText(QuoteUtil.format(order.value, quote.decimalDigits));
                ((TextView) ViewHolder.get(itemView, R.id.tv_price)).setTextColor(getTextColor(order.value, quote.preClose));
                ((TextView) ViewHolder.get(itemView, R.id.tv_volume)).setText(String.valueOf(order.volume));
            }
            //买
            label = "买";
            // Buy levels are written top-down, level 1 in row 0. When fewer levels arrive than
            // there are rows, the remaining rows keep their earlier text.
            for (int i = 0, len = fs.buy.size(); i < len; i++) {

                FiveSales.Order order = fs.buy.get(i);
                View itemView = buyViews.get(i);
                ((TextView) ViewHolder.get(itemView, R.id.tv_label)).setText(label + (i + 1));
                ((TextView) ViewHolder.get(itemView, R.id.tv_price)).setText(QuoteUtil.format(order.value, quote.decimalDigits));
                ((TextView) ViewHolder.get(itemView, R.id.tv_price)).setTextColor(getTextColor(order.value, quote.preClose));
                ((TextView) ViewHolder.get(itemView, R.id.tv_volume)).setText(String.valueOf(order.volume));
            }

            // The selected row's new price is reported after every refresh, in either price mode.
            fireMarketPrice();

        }
    }

    private void fireMarketPrice() {
        if (listener != null) {
            // This dereferences selectedView, so setSelectedBackground with BUY or SELL must have
            // run before any refresh or limit-mode call.
            TextView textView = (TextView) ViewHolder.get(selectedView, R.id.tv_price);
            try {
                // The price is re-read from the row's displayed text, which QuoteUtil.format
                // already rounded to the quote's decimal digits.
                listener.onMarketPrice(new Float(textView.getText().toString()));
            } catch (NumberFormatException e) {
            }
        }
    }

    public interface FiveSalesListener {
        /**
         * The point is in screen coordinates, and textColor is the row's red, green or black price
         * color.
         */
        void onItemClicked(Point point, float price, int textColor);

        /**
         * Called after each matching refresh, and on entering limit mode, with the selected row's
         * price.
         */
        void onMarketPrice(float price);
    }

}
