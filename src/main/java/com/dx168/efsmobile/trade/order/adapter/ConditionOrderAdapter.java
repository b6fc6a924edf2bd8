/*
 * Feeds a RecyclerView from a list of ConditionOrder in which real orders and status placeholders
 * share the list. getItemViewType tells them apart by remark, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills either the status text or the order fields. Taps
 * leave the adapter as bus events, so the screen that owns the data does the fetching and
 * cancelling.
 */
package com.dx168.efsmobile.trade.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.order.Event;
import com.dx168.trade.model.ConditionOrder;
import com.dx168.trade.model.e.BuyOrSalType;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.tools.BusProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists condition orders, each with a cancel button that posts CancelConditionOrderEvent. A single
 * placeholder order whose remark is "loading_status", "empty_status" or "error_status" shows that
 * state instead; tapping the error row posts FetchConditonOrderEvent to load again.
 */
public class ConditionOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_STATUS = 1;

    private final Context context;
    private List<ConditionOrder> data = new ArrayList<>();

    public ConditionOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row.
     */
    public void setData(List<ConditionOrder> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Comparing from the constant side keeps a null remark from throwing; such an order simply
     * counts as an order.
     */
    private static boolean isStatus(ConditionOrder order) {
        return "loading_status".equals(order.remark) || "empty_status".equals(order.remark)
                || "error_status".equals(order.remark);
    }

    @Override
    public int getItemViewType(int position) {
        return isStatus(data.get(position)) ? TYPE_STATUS : TYPE_ORDER;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STATUS ? R.layout.item_condition_status : R.layout.item_condition_order;
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract; rows
        // are read through itemView later.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ConditionOrder order = data.get(position);
        View view = holder.itemView;
        if (isStatus(order)) {
            TextView statusView = (TextView) view.findViewById(R.id.tv_status);
            boolean isError = "error_status".equals(order.remark);
            // Loading and error map to their own strings; empty_status falls to the last branch.
            statusView.setText("loading_status".equals(order.remark) ? R.string.orders_condition_loading
                    : isError ? R.string.orders_condition_error : R.string.orders_condition_empty);
            // Non-error rows get a null listener, because a recycled error row would otherwise
            // keep its retry action.
            view.setOnClickListener(isError ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new Event.FetchConditonOrderEvent());
                }
            } : null);
            return;
        }
        // Unknown categories fall back to the quote id as the name and to two decimals for the
        // price.
        Category category = CategoryHelper.getCategoryById(context, order.getQuoteId());
        boolean isBuy = order.buyOrSal == BuyOrSalType.BUY;
        ((TextView) view.findViewById(R.id.tv_name)).setText(category != null ? category.name : order.getQuoteId());
        TextView directionView = (TextView) view.findViewById(R.id.tv_direction);
        directionView.setText(isBuy ? "买入" : "卖出");
        // Buy is red and sell is green; further down, setTime is parsed as milliseconds since the
        // epoch and shown as MM-dd HH:mm:ss in the CHINA locale.
        directionView.setTextColor(context.getResources().getColor(isBuy ? R.color.quote_price_red : R.color.quote_price_green));
        ((TextView) view.findViewById(R.id.tv_condition)).setText(order.condition);
        ((TextView) view.findViewById(R.id.tv_price)).setText(QuoteUtil.format(order.price, category != null ? category.decimalDigits : 2));
        ((TextView) view.findViewById(R.id.tv_volume)).setText(String.valueOf(order.num));
        ((TextView) view.findViewById(R.id.tv_time)).setText(
                new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(order.setTime))));
        // The position as bound is sent with the order; the click handler is replaced on every
        // bind, so a recycled row never cancels its previous order.
        final int index = position;
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new Event.CancelConditionOrderEvent(index, order));
            }
        });
    }
}
