/*
 * Builds delegate order rows for the sticky history list. bindOrder fills direction, product, time
 * and price. This class adds volumes, status, a bail amount shown only when positive, and a cancel
 * button whose visibility DelegateUtil.canShowCancel decides.
 */
package com.dx168.efsmobile.trade.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevio.quotation.Category;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.order.Event;
import com.dx168.efsmobile.trade.util.DelegateUtil;
import com.dx168.trade.model.DelegateOrder;

/**
 * Delegate orders in the row layout of today's orders. A cancellable row's button posts
 * Event.CancelDelegateOrderEvent.
 */
public class DelegateOrderHistoryAdapter extends OrderHistoryAdapter<DelegateOrder> {

    public DelegateOrderHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDate(DelegateOrder order) {
        return order.date;
    }

    @Override
    protected View getOrderView(final DelegateOrder order, View convertView, ViewGroup parent) {
        // The recycled row is reused when given, since every delegate row shares this layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_delegate_order, parent, false);
        }
        // The category it returns, possibly null, is kept for the cancel event.
        final Category category = bindOrder(convertView, order.wareId, order.buyOrSal, DelegateUtil.formatTime(order),
                R.id.tv_delegate_prices, order.price);
        ((TextView) convertView.findViewById(R.id.tv_delegate_number)).setText(String.valueOf(order.num));
        ((TextView) convertView.findViewById(R.id.tv_cont_number)).setText(String.valueOf(order.contNum));
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(order.cstatus.desc);
        // Zero or negative bail money hides its whole container.
        convertView.findViewById(R.id.ll_bailMoneyContainer).setVisibility(order.bailMoney > 0 ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_bailMoney)).setText(String.valueOf(order.bailMoney));

        View cancelView = convertView.findViewById(R.id.cancel_bid);
        if (DelegateUtil.canShowCancel(order)) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up when the button is tapped, in the adapter's current
                    // list, so it follows later setData calls; indexOf gives -1 when the order is
                    // no longer there.
                    BusProvider.getInstance().post(new Event.CancelDelegateOrderEvent(data.indexOf(order), category, order));
                }
            });
        } else {
            // The button is hidden explicitly because a recycled row may have shown it for another
            // order.
            cancelView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
