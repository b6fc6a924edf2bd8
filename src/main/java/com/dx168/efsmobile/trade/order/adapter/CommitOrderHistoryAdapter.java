package com.dx168.efsmobile.trade.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.e.BuyOrSalType;

/**
 * Filled orders: direction, product, time, price and volume of each fill.
 */
public class CommitOrderHistoryAdapter extends OrderHistoryAdapter<CommitOrder> {

    public CommitOrderHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDate(CommitOrder order) {
        return order.date;
    }

    @Override
    protected View getOrderView(CommitOrder order, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_commit_order, parent, false);
        }
        Category category = CategoryHelper.getCategoryById(context, "NFXG." + order.wareId);
        ((ImageView) convertView.findViewById(R.id.tv_buy_or_sell_hint)).setImageResource(
                order.buyOrSal == BuyOrSalType.BUY ? R.drawable.icon_his_buy : R.drawable.icon_his_sell);
        ((TextView) convertView.findViewById(R.id.tv_category)).setText(category != null ? category.name : order.wareId);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(order.getDateTime().toString("HH:mm:ss"));
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(
                QuoteUtil.format(order.price, category != null ? category.decimalDigits : 2));
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(String.valueOf(order.num));
        return convertView;
    }
}
