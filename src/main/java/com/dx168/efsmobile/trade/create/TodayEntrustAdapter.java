/*
 * Shows the day's delegate orders in a RecyclerView and sums the pending opposite-direction volume
 * for one ware. onBindViewHolder reads the order at a position and looks up its Category to name
 * the row and format its price. It also toggles the bail money row and the cancel button, and
 * hands each cancel tap to the OnCancelBidListener set from outside. setData swaps the list in
 * without notifying the RecyclerView, so the caller has to refresh it; calculateNoCommitNumber
 * walks that same list.
 */
package com.dx168.efsmobile.trade.create;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.util.DelegateUtil;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.DelegateState;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class TodayEntrustAdapter extends RecyclerView.Adapter<TodayEntrustAdapter.TodayEntrustViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setData supplies orders.
     */
    private List<DelegateOrder> data = new ArrayList<>();
    private OnCancelBidListener onCancelBidListener;
    /**
     * Icon resources picked per row from the order's direction in onBindViewHolder.
     */
    int bgBuy = R.drawable.icon_his_buy;
    int bgSell = R.drawable.icon_his_sell;

    private Context context;


    private Resources mResources;

    /**
     * The Resources are kept so onBindViewHolder can read the status colours without asking the
     * context on every bind.
     */
    public TodayEntrustAdapter(Context context) {
        this.context = context;
        mResources = context.getResources();

    }

    /**
     * May stay unset; cancel taps then do nothing.
     */
    public void setOnCancelBidListener(OnCancelBidListener onCancelBidListener) {
        this.onCancelBidListener = onCancelBidListener;
    }

    @Override
    public TodayEntrustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        return new TodayEntrustViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_delegate_order,
                parent, false));
    }

    @Override
    public void onBindViewHolder(TodayEntrustViewHolder holder, int position) {
        DelegateOrder dataItem = data.get(position);
        // The quote id selects the Category whose name and price format the row shows.
        Category category = CategoryHelper.getCategoryById(context, dataItem.getQuoteId());

        // Any direction other than BUY gets the sell icon.
        int drawable = dataItem.buyOrSal == BuyOrSalType.BUY ? bgBuy : bgSell;
        holder.buySellImg.setBackgroundResource(drawable);
        holder.category.setText(category.name);
        holder.time.setText(DelegateUtil.formatTime(dataItem));
        holder.delegate.setText(String.valueOf(dataItem.num));
        holder.tradingVolume.setText(String.valueOf(dataItem.contNum));
        holder.delegatePrice.setText(DelegateUtil.formatPrice(dataItem, category));


        // Only a positive bail money shows its row; zero or less collapses it with GONE. Both
        // branches set visibility because a recycled holder keeps the state of the row it last
        // showed.
        if (dataItem.bailMoney > 0) {
            holder.bailMoneyParent.setVisibility(View.VISIBLE);
            holder.bailMoney.setText(String.valueOf(dataItem.bailMoney));
        } else {
            holder.bailMoneyParent.setVisibility(View.GONE);
        }

        // Every visual property changed for a cancellable order is reset in the else branch, again
        // because holders are recycled. For example, status is 12 sp gray with the button, and 15
        // sp in the title colour without it.
        boolean showCancel = DelegateUtil.canShowCancel(dataItem);
        holder.status.setText(dataItem.cstatus.desc);

        if (showCancel) {
            holder.cancelBid.setVisibility(View.VISIBLE);
            // The click handler reads the row's order back from the tag, so a list replaced before
            // the row is bound again still cancels the order the row shows.
            holder.cancelBid.setTag(dataItem);
            // Each bind installs a fresh listener, replacing the one left from the holder's
            // previous row.
            holder.cancelBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trace engine's enter and exit calls bracket the whole tap handling.
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (onCancelBidListener != null) {
                        onCancelBidListener.onCancelBid((DelegateOrder) view.getTag());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.status.setTextSize(12);
            holder.status.setTextColor(mResources.getColor(R.color.delegate_gray));
        } else {
            holder.cancelBid.setVisibility(View.GONE);
            holder.status.setTextSize(15);
            holder.status.setTextColor(mResources.getColor(R.color.quote_title_bg_normal));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and triggers no redraw.
     */
    public void setData(List<DelegateOrder> delegateOrders) {
        this.data = delegateOrders;
    }

    /**
     * Sums num over orders of the given wareId whose direction differs from buyOrSalType and whose
     * state is UN_COMMITTED or PART_COMMITTED. For example, with BUY and ware A, the orders A SELL
     * UN_COMMITTED 3, A SELL PART_COMMITTED 2, A BUY UN_COMMITTED 5 and B SELL UN_COMMITTED 4 give
     * 3 + 2 = 5. A null or empty list gives 0.
     */
    public int calculateNoCommitNumber(BuyOrSalType buyOrSalType, String wareId) {
        int delegateNumber = 0;
        if (data != null && data.size() > 0) {
            for (DelegateOrder dataItem : data) {
                //不是同一个品种
                if (!dataItem.wareId.equals(wareId)) {
                    continue;
                }

                //买卖方向相同(平仓委托)
                if (buyOrSalType == dataItem.buyOrSal) {
                    continue;
                }

                //只计算待报、部分报价的委托单情况
                if (dataItem.cstatus == DelegateState.UN_COMMITTED
                        || dataItem.cstatus == DelegateState.PART_COMMITTED) {
                    delegateNumber += dataItem.num;
                }
            }
        }
        return delegateNumber;
    }

    /**
     * Fields are filled by ButterKnife.inject in the constructor. The last three are
     * package-private, which the injector in this package can still set.
     */
    public static class TodayEntrustViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.tv_buy_or_sell_hint)
        public ImageView buySellImg;
        @InjectView(R.id.tv_category)
        public TextView category;   //品种
        @InjectView(R.id.tv_time)
        public TextView time; //时间
        @InjectView(R.id.tv_delegate_number)
        public TextView delegate;//委托手数
        @InjectView(R.id.tv_cont_number)
        public TextView tradingVolume;//成交手数
        @InjectView(R.id.tv_delegate_prices)
        public TextView delegatePrice; //委托价格
        @InjectView(R.id.tv_status)
        public TextView status;       //当前状态
        @InjectView(R.id.cancel_bid)
        TextView cancelBid;         //撤单
        @InjectView(R.id.tv_bailMoney)
        TextView bailMoney;         //保证金
        @InjectView(R.id.ll_bailMoneyContainer)
        LinearLayout bailMoneyParent;

        public TodayEntrustViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Receives the order stored on the tapped cancel button's tag.
     */
    public interface OnCancelBidListener {
        void onCancelBid(DelegateOrder order);
    }
}
