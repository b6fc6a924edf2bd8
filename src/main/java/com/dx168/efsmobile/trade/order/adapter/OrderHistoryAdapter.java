/*
 * Base adapter for a sticky-header list of past orders: subclasses give each order's day and row
 * view, and this class adds the header and footer logic. Rows 0 to n-1 are orders. Row n is a
 * footer that shares the last order's header, and it exists only with the loaded-all flag and at
 * least one order. onLoadedAll only arms a pending flag that the next setData turns on, and
 * onHideLoading clears both.
 */
package com.dx168.efsmobile.trade.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.trade.model.e.BuyOrSalType;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Order history grouped under one sticky header per day (header id yyyyMMdd as a number). After
 * the orders, a last row tells that everything is loaded, once onLoadedAll came before the data.
 */
public abstract class OrderHistoryAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_LOADED_ALL = 1;

    /**
     * Ids of the collapsed headers, kept by the list's owner; their header shows ic_header_out.
     */
    public List<Long> headerIds = new ArrayList<>();

    protected Context context;
    protected List<T> data = new ArrayList<>();
    /**
     * Whether the current list shows the footer; only setData and onHideLoading change it.
     */
    private boolean loadedAll = false;
    /**
     * Set by onLoadedAll, which may run off the main thread; the next setData shows it.
     */
    private volatile boolean pendingLoadedAll = false;

    public OrderHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The day of the order at position, as yyyyMMdd.
     */
    protected abstract String getDate(T order);

    protected abstract View getOrderView(T order, View convertView, ViewGroup parent);

    /**
     * Shows what every order row shows: direction, product (the ware id while its category is
     * unknown), time and price (in the view priceId). Returns the category, null when unknown.
     */
    protected Category bindOrder(View row, String wareId, BuyOrSalType buyOrSal, String time, int priceId, double price) {
        // Categories are looked up under the ware id with the NFXG. prefix; no match leaves the
        // ware id as the name and 2 decimals for the price.
        Category category = CategoryHelper.getCategoryById(context, "NFXG." + wareId);
        ((ImageView) row.findViewById(R.id.tv_buy_or_sell_hint)).setImageResource(
                buyOrSal == BuyOrSalType.BUY ? R.drawable.icon_his_buy : R.drawable.icon_his_sell);
        ((TextView) row.findViewById(R.id.tv_category)).setText(category != null ? category.name : wareId);
        ((TextView) row.findViewById(R.id.tv_time)).setText(time);
        ((TextView) row.findViewById(priceId)).setText(QuoteUtil.format(price, category != null ? category.decimalDigits : 2));
        return category;
    }

    /**
     * Shows a copy of the list, so later changes to the caller's list don't reach the screen
     * before the next call.
     */
    public void setData(List<T> orders) {
        data = new ArrayList<>(orders);
        // The pending flag is taken and cleared, so it applies to this data only: onLoadedAll then
        // setData of 5 orders gives 6 rows, and a later setData without it gives 5.
        loadedAll = pendingLoadedAll;
        pendingLoadedAll = false;
        notifyDataSetChanged();
    }

    public void onLoadedAll() {
        pendingLoadedAll = true;
    }

    public void onHideLoading() {
        loadedAll = false;
        pendingLoadedAll = false;
        notifyDataSetChanged();
    }

    /**
     * Order count without the footer, unlike getCount.
     */
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getCount() {
        // An empty list gives 0 even when loaded-all is set, so the footer never shows alone and
        // getHeaderId is never asked about an empty list.
        return data.isEmpty() ? 0 : data.size() + (loadedAll ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The footer position has no item and returns null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two types getItemViewType returns, or recycled views of one type
        // would be handed to the other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? TYPE_ORDER : TYPE_LOADED_ALL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_LOADED_ALL) {
            // The footer layout carries no data, so a recycled footer is returned unchanged.
            return convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_order_history_all_loaded, parent, false);
        }
        return getOrderView(data.get(position), convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        // Math.min maps the footer to the last order: with 3 orders, position 3 reads index 2, so
        // the footer sits under the last day's header.
        String date = getDate(data.get(Math.min(position, data.size() - 1)));
        // A date that is not a number falls under header id 0.
        try {
            return Long.parseLong(date);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header view is reused; the icon below shows whether the owner has put this header's
        // id in headerIds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_history_header, parent, false);
        }
        // An 8-digit id is shown as yyyy-MM-dd; any other length, such as 0, is shown as the bare
        // number.
        String date = String.valueOf(getHeaderId(position));
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(date.length() == 8
                ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date);
        ((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(
                headerIds.contains(getHeaderId(position)) ? R.drawable.ic_header_out : R.drawable.ic_header_in);
        return convertView;
    }
}
