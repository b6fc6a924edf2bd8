/*
 * Feeds a RecyclerView with holding orders followed by one footer row. setData keeps only orders
 * whose quote id resolves to a category, then refreshes the list. getItemCount adds one slot for
 * the footer, and getItemViewType marks the last position as that footer. onBindViewHolder fills
 * each holding row with side, prices, quantity and profit/loss, and wires two buttons that hand
 * the row's order to the OnHoldingListener. The footer's two layouts open OrderActivity, and
 * getTotalCost sums cost times quantity across the kept orders.
 */
package com.dx168.efsmobile.trade.holding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.order.OrderActivity;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.e.BuyOrSalType;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class HoldingRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for category lookups by quote id and for colors and drawables.
     */
    private Context context;
    /**
     * Null until setData is called; index i is row i, and the footer row has no entry here.
     */
    private List<HoldingOrder> data;
    private static final int VIEW_TYPE_MAIN = 1;
    private static final int VIEW_TYPE_FOOT = 2;

    /**
     * May be null, in which case both row buttons do nothing.
     */
    private OnHoldingListener onHoldingListener;

    public void setOnHoldingListener(OnHoldingListener onHoldingListener) {
        this.onHoldingListener = onHoldingListener;
    }

    public HoldingRecycleAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置数据
     *
     * @param data 数据
     */
    public void setData(List<HoldingOrder> data) {
        // The filtered view is copied into a new list, so the adapter holds its own list. Example:
        // three orders, one with an unknown quote id, give two rows plus the footer, so the count
        // is 3.
        this.data = Lists.newArrayList(Iterables.filter(data, new Predicate<HoldingOrder>() {
            @Override
            public boolean apply(HoldingOrder input) {
                Category category = CategoryHelper.getCategoryById(context, input.getQuoteId());
                if (category == null) {
                    return false;
                }
                return true;
            }
        }));
        // A full refresh, because both the count and every position may change.
        notifyDataSetChanged();
    }

    /**
     * Returns an empty string when there is no data. BUY orders add consultCost × goodsNum, SELL
     * orders add consultCost × rhNumber, and other types add nothing. Example: BUY 10.5 × 2 = 21
     * plus SELL 3 × 4 = 12 gives 33, which is passed to QuoteUtil.format with 2 digits.
     */
    public String getTotalCost() {
        String totalCost = "";
        if (data == null || data.size() == 0) {
            return totalCost;
        }
        double total = 0;
        for (HoldingOrder order : data) {
            if (order.getBuyOrSalType() == BuyOrSalType.BUY) {
                total += order.consultCost * order.goodsNum;
            } else if (order.getBuyOrSalType() == BuyOrSalType.SELL) {
                total += order.consultCost * order.rhNumber;
            }
        }
        totalCost = QuoteUtil.format(total, 2);
        return totalCost;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 orders the count is 3, so position 2 is the footer. When the count is 0, no
        // position is ever asked for.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOT;
        }
        return VIEW_TYPE_MAIN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated with attachToRoot false, so the RecyclerView attaches the row
        // itself.
        if (viewType == VIEW_TYPE_FOOT) {
            return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.trade_holding_footer,
                            parent, false));
        }
        return new HoldingViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.trade_list_item_holding,
                        parent, false));
    }

    /**
     * Picks the color by sign: red above zero, green below zero, black at exactly zero.
     */
    private void setTextColor(TextView textview, double price) {
        if (price > 0) {
            textview.setTextColor(context.getResources().getColor(R.color.quote_price_red));
        } else if (price < 0) {
            textview.setTextColor(context.getResources().getColor(R.color.quote_price_green));
        } else {
            textview.setTextColor(context.getResources().getColor(R.color.quote_price_black));
        }
    }

    /**
     * Same sign-to-color mapping, used for the profit/loss text.
     */
    private void setLossTextColor(TextView textview, double price) {
        if (price > 0) {
            textview.setTextColor(context.getResources().getColor(R.color.quote_price_red));
        } else if (price < 0) {
            textview.setTextColor(context.getResources().getColor(R.color.quote_price_green));
        } else {
            textview.setTextColor(context.getResources().getColor(R.color.quote_price_black));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows are skipped here, because their content and clicks are fixed when the holder
        // is created.
        if (getItemViewType(position) != VIEW_TYPE_FOOT) {
            // Here position is below data.size(), so getItem returns a real order.
            HoldingOrder order = getItem(position);
            Category category = CategoryHelper.getCategoryById(context, order.getQuoteId());
            HoldingViewHolder holder = (HoldingViewHolder) viewHolder;
            // BUY shows the buy icon, bavgPrice and goodsNum. Every other type takes the sell
            // branch, with savgPrice and rhNumber.
            if (order.getBuyOrSalType() == BuyOrSalType.BUY) {
                holder.buyOrSellHintView.setImageResource(R.drawable.icon_his_buy);
                holder.avgPriceView.setText(QuoteUtil.format(order.bavgPrice, category.decimalDigits));
                holder.buyOrSellHintView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_order_buy));
                holder.numberView.setText(String.valueOf(order.goodsNum));
            } else {
                holder.buyOrSellHintView.setImageResource(R.drawable.icon_his_sell);
                holder.avgPriceView.setText(QuoteUtil.format(order.savgPrice, category.decimalDigits));
                holder.numberView.setText(String.valueOf(order.rhNumber));
                holder.buyOrSellHintView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_order_sell));
            }
            holder.quoteNameView.setText(order.swareName);
            String strProfitLoss = "";
            // Only positive values get a "+" prefix. Example: consultFlat 12.5 and flatScale 3.2
            // become "+" + format(12.5, 2) + " " + format(3.2, 2) + "%".
            if (order.consultFlat > 0) {
                strProfitLoss = "+";
            }
            strProfitLoss += QuoteUtil.format(order.consultFlat, 2) + " " + QuoteUtil.format(order.flatScale, 2) + "%";
            holder.profitLossView.setText(strProfitLoss);
            setLossTextColor(holder.profitLossView, order.consultFlat);
            holder.costPriceView.setText(QuoteUtil.format(order.consultCost, category.decimalDigits));
            // Uses the category's decimal digits when a category is present, and otherwise the raw
            // String.valueOf of newPrice.
            if (category != null) {
                holder.nowPriceView.setText(QuoteUtil.format(order.newPrice, category.decimalDigits));
            } else {
                holder.nowPriceView.setText(String.valueOf(order.newPrice));
            }
            // A prePrice of 0 means no previous close has arrived yet. The price text set above is
            // then replaced by 获取中 in black. Otherwise the color follows newPrice − prePrice, so
            // new 101 against pre 100 gives red.
            if (order.prePrice == 0) {
                holder.nowPriceView.setTextColor(context.getResources().getColor(R.color.quote_price_black));
                holder.nowPriceView.setText("获取中");
            } else {
                setTextColor(holder.nowPriceView, order.newPrice - order.prePrice);
            }
            // The position is stored in the tag and read back at click time. Each bind sets a
            // fresh listener, replacing the one left on a recycled holder.
            holder.profitLossBtnView.setTag(position);
            holder.profitLossBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (onHoldingListener != null) {
                        // The order is looked up in the current data by the tagged position, not
                        // captured at bind time.
                        HoldingOrder theOrder = data.get((Integer) view.getTag());
                        onHoldingListener.onSetProfitLoss(theOrder);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Same tag-and-lookup scheme as the profit/loss button, but it reports a close
            // request.
            holder.closePositionBtnView.setTag(position);
            holder.closePositionBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (onHoldingListener != null) {
                        HoldingOrder theOrder = data.get((Integer) view.getTag());
                        onHoldingListener.onCloseBid(theOrder);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * 取item
     *
     * @param position position
     * @return item，无数据时为null
     */
    public HoldingOrder getItem(int position) {
        // Returns null when no data is loaded. Otherwise position must be below data.size(); the
        // footer's position equals data.size() and lies outside the list.
        if (data == null || data.size() == 0) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        // An empty or missing list yields zero items, so the footer navigation is not shown
        // either.
        if (data == null || data.size() == 0) {
            return 0;
        }
        return data.size() + 1;
    }

    /**
     * Holds one holding row; ButterKnife fills the annotated views in the constructor.
     */
    public static class HoldingViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tv_buy_or_sell_hint)
        ImageView buyOrSellHintView;
        @InjectView(R.id.tv_quote_name)
        TextView quoteNameView;
        @InjectView(R.id.tv_profit_loss)
        TextView profitLossView;
        @InjectView(R.id.tv_avg_price)
        TextView avgPriceView;
        @InjectView(R.id.tv_cost_price)
        TextView costPriceView;
        @InjectView(R.id.tv_number)
        TextView numberView;
        @InjectView(R.id.tv_now_price)
        TextView nowPriceView;
        @InjectView(R.id.tv_profit_loss_btn)
        TextView profitLossBtnView;
        @InjectView(R.id.tv_close_position_btn)
        TextView closePositionBtnView;


        public HoldingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

    }

    /**
     * Holds the footer; its click handlers are set once at creation, because the footer does not
     * depend on position.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.rl_trade_holding_commit)
        RelativeLayout holdingCommitNavView;
        @InjectView(R.id.rl_trade_holding_delegate)
        RelativeLayout holdingdelegateNavView;

        public FootViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // Tapping the commit layout opens OrderActivity with 0.
            holdingCommitNavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    OrderActivity.startOrderActivity(view.getContext(), 0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Tapping the delegate layout opens OrderActivity with 1.
            holdingdelegateNavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    OrderActivity.startOrderActivity(view.getContext(), 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * 持仓回调
     */
    public interface OnHoldingListener {

        /**
         * Called by the close-position button with the order at the tapped row.
         */
        void onCloseBid(HoldingOrder order);

        /**
         * Called by the profit/loss button with the order at the tapped row.
         */
        void onSetProfitLoss(HoldingOrder order);

    }
}
