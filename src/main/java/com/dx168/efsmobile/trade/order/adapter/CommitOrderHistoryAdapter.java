/*
 * Supplies the base adapter with each filled order's date for grouping and with a row view;
 * bindOrder fills the shared fields and this class adds the volume.
 */
package com.dx168.efsmobile.trade.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.trade.model.CommitOrder;

/**
 * Filled orders: direction, product, time, price and volume of each fill.
 */
public class CommitOrderHistoryAdapter extends OrderHistoryAdapter<CommitOrder> {

    public CommitOrderHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDate(CommitOrder order) {
        // This is the day key that the base class parses into the sticky header id.
        return order.date;
    }

    @Override
    protected View getOrderView(CommitOrder order, View convertView, ViewGroup parent) {
        // The recycled row is reused when given, since all order rows share one layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_commit_order, parent, false);
        }
        // Only the time of day is shown, as HH:mm:ss, because the day already appears in the
        // header.
        bindOrder(convertView, order.wareId, order.buyOrSal, order.getDateTime().toString("HH:mm:ss"), R.id.tv_price, order.price);
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(String.valueOf(order.num));
        return convertView;
    }
}
