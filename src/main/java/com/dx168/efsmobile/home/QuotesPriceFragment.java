/*
 * Shows up to three quote slots on the home screen, each inflated into the root LinearLayout with
 * equal weight. setCategories supplies the category list, and setPriceContainerVisibility lays it
 * out on each resume, or at once if the fragment is already resumed: the first slots show names
 * and prices, and the slot after the last category shows an add button. Live prices arrive as
 * NewQuoteEvent on the bus, which is subscribed between onViewCreated and onDestroyView, and
 * update every slot whose category id matches the quote's sid. Tapping a slot either posts a
 * navigate event to the quote page or opens the detail screen for that slot's category.
 */
package com.dx168.efsmobile.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;
import com.nortevio.quotation.QuoteCalculator;
import com.nortevio.tools.BigDecimalUtil;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class QuotesPriceFragment extends Fragment {
    /**
     * Both the items array and the hard-coded cases in setPriceContainerVisibility assume this
     * count of three.
     */
    static final int ITEM_COUNT = 3;
    QuotePriceViewHolder[] items = new QuotePriceViewHolder[ITEM_COUNT];
    /**
     * setCategories replaces this with the caller's list rather than copying it, and slot i shows
     * categories.get(i).
     */
    List<Category> categories = new ArrayList<>();

    public QuotesPriceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes_price, container, false);
        for (int i = 0; i < ITEM_COUNT; i++) {
            // The root is passed so the item gets layout params, but it is not attached here; the
            // casts require the root of fragment_quotes_price to be a LinearLayout.
            View item = inflater.inflate(R.layout.item_quote_price, (ViewGroup) view, false);

            // Width fills and height wraps, and weight 1 gives each slot an equal share of the
            // spare space.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            item.setLayoutParams(lp);
            ((LinearLayout) view).addView(item);

            items[i] = new QuotePriceViewHolder(item);
            // The tag stores the slot index so the shared listener can find both the holder and
            // the category for the tapped slot.
            items[i].section.setTag(i);
            items[i].section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible add button means this slot has no category yet, so the tap
                    // navigates instead; otherwise the index is below categories.size() and get is
                    // in range.
                    if (items[(int) v.getTag()].addQuoteButton.getVisibility() == View.VISIBLE) {
                        onAddQuoteButtonClick();
                    } else {
                        handleSectionClick((int) v.getTag(), categories.get((int) v.getTag()));
                    }
                }
            });
        }
        return view;
    }

    private void onAddQuoteButtonClick() {
        BusProvider.getInstance().post(new MainActivity.NavigateEvent(MainActivity.NavigateType.QUOTE));
    }

    private void handleSectionClick(int position, Category category) {
        Intent intent = new Intent(getActivity(), QuoteDetailActivity.class);
        // The detail screen receives only the category id, under "category_id".
        intent.putExtra("category_id", category.id);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing only while the view exists keeps onNewQuote from touching holders before
        // they are created or after the view is gone.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setPriceContainerVisibility();
    }

    @Subscribe
    public void onNewQuote(HomeEvent.NewQuoteEvent newQuoteEvent) {
        // Quotes that arrive before setCategories has supplied a list are dropped.
        if (categories == null || categories.size() == 0) {
            return;
        }
        Quote quote = newQuoteEvent.getQuote();
        // Both bounds apply: a shorter list covers fewer slots, and a longer one has only three
        // visible. Every match is updated, so a duplicated id refreshes each of its slots.
        for (int i = 0; i < ITEM_COUNT && i < categories.size(); i++) {
            if (categories.get(i).id.equals(quote.getSid())) {
                // The name is kept in the category, so the next showPriceAtPosition, on resume,
                // shows the latest quote name instead of a stale one.
                categories.get(i).name = quote.quoteName;
                setTextAndColor(quote, items[i]);
            }
        }
    }

    private void setTextAndColor(Quote quote, QuotePriceViewHolder vh) {
        // The sign of the change picks the color: for example, 0.5 gives red, -0.5 gives green,
        // and 0 gives black.
        double updrop = QuoteCalculator.computeUpdrop(quote);

        int color;
        if (updrop > 0) {
            color = getResources().getColor(R.color.quote_price_red);
        } else if (updrop < 0) {
            color = getResources().getColor(R.color.quote_price_green);
        } else {
            color = getResources().getColor(R.color.quote_price_black);
        }

        vh.nameText.setText(quote.quoteName);
        vh.priceText.setText(QuoteUtil.formatWithDefault(quote.now, quote.decimalDigits));
        // When there is no current price (now is 0), the change is formatted with
        // formatWithDefault, like the price above, instead of with BigDecimalUtil.format.
        vh.priceFloatText.setText(quote.now == 0 ? QuoteUtil.formatWithDefault(updrop, quote.decimalDigits) : BigDecimalUtil.format(updrop, quote.decimalDigits));
        vh.priceFloatPercentText.setText(QuoteCalculator.computeUpdropPercent(quote));

        vh.priceText.setTextColor(color);
        vh.priceFloatText.setTextColor(color);
        vh.priceFloatPercentText.setTextColor(color);
    }

    private void setPriceContainerVisibility() {
        // A list longer than ITEM_COUNT shows prices in all slots, like one of ITEM_COUNT.
        switch (categories.size()) {
            // With n categories below ITEM_COUNT, slots 0 to n-1 show prices and slot n shows the
            // add button; for example, 2 categories fill slots 0 and 1 and put the button in slot
            // 2.
            case 0:
                showAddButtonAtPosition(0);
                break;
            case 1:
                showPriceAtPosition(0);
                showAddButtonAtPosition(1);
                break;
            case 2:
                showPriceAtPosition(0);
                showPriceAtPosition(1);
                showAddButtonAtPosition(2);
                break;
            case 3:
            default:
                showPriceAtPosition(0);
                showPriceAtPosition(1);
                showPriceAtPosition(2);
                break;
        }
    }

    /**
     * Slots before position show prices, the slot at position shows the add button, and later
     * slots become INVISIBLE, so they still take their weighted space but receive no taps.
     */
    private void showAddButtonAtPosition(int position) {
        for (int i = 0; i < ITEM_COUNT; i++) {
            if (i < position) {
                items[i].section.setVisibility(View.VISIBLE);
                items[i].priceContainer.setVisibility(View.VISIBLE);
                items[i].addQuoteButton.setVisibility(View.GONE);
            } else if (i == position) {
                items[i].section.setVisibility(View.VISIBLE);
                items[i].priceContainer.setVisibility(View.GONE);
                items[i].addQuoteButton.setVisibility(View.VISIBLE);
            } else {
                items[i].section.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only the name is set here; the price fields keep what the last quote wrote, or the layout's
     * defaults until a quote arrives.
     */
    private void showPriceAtPosition(int position) {
        items[position].nameText.setText(categories.get(position).name);
        items[position].section.setVisibility(View.VISIBLE);
        items[position].priceContainer.setVisibility(View.VISIBLE);
        items[position].addQuoteButton.setVisibility(View.GONE);
    }

    public void setCategories(List<Category> cs) {
        categories = cs;
        // Before the fragment is resumed, onResume applies the new list instead.
        if (isResumed()) {
            setPriceContainerVisibility();
        }
    }

    /**
     * Holds one slot's views, bound by ButterKnife from that slot's inflated item layout.
     */
    class QuotePriceViewHolder {
        @InjectView(R.id.tv_category_name)
        TextView nameText;
        @InjectView(R.id.v_add_custom_quote)
        View addQuoteButton;
        @InjectView(R.id.quote_price_section)
        ViewGroup section;
        @InjectView(R.id.ll_price_container)
        ViewGroup priceContainer;
        @InjectView(R.id.tv_category_price)
        TextView priceText;
        @InjectView(R.id.tv_category_price_float)
        TextView priceFloatText;
        @InjectView(R.id.tv_category_price_float_percent)
        TextView priceFloatPercentText;

        QuotePriceViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
