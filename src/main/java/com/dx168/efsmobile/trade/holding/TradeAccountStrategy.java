/*
 * Loads a trade account's fund and holding orders, then keeps both current from pushed quotes.
 * subscribeData cancels earlier work and requests fund and holdings. When holdings arrive, it
 * subscribes to quotes for their categories plus any extra categories. Each matching quote updates
 * holding prices and profit in place and recomputes the fund totals. Listener updates are batched
 * into one delayed onChanged per timeSlice through a Handler, and unSubscribe stops requests,
 * quote pushes and any pending callback.
 */
package com.dx168.efsmobile.trade.holding;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 交易帐号--统一策略
 */
public class TradeAccountStrategy {
    private static final String TAG = "TradeAccountStrategy";
    /**
     * 交易的行情刷新时间片
     */
    private int timeSlice = 1500;

    /**
     * Each listener is optional; a null listener's callbacks are skipped.
     */
    private TradeAccountListener tradeAccountListener;
    private TradeQuoteListener tradeQuoteListener;
    private TradeHoldingOrderListener tradeHoldInfoListener;

    /**
     * The subscriptions are kept so a repeated request can cancel the earlier one before starting
     * again.
     */
    private Subscription accountSubscription;
    private Subscription holdListSubscription;

    /**
     * The last successful fund. Its holdingProfitLoss and createHoldingCost are overwritten
     * locally by updateFundInfo.
     */
    private Fund fundResult;
    /**
     * The server's holding list. Quotes mutate its entries in place, and this same list is handed
     * to the holding listener.
     */
    private List<HoldingOrder> holdOrderList;
    /**
     * Categories quoted in addition to those of held products.
     */
    private List<Category> extraCategories;
    private Context context;

    public TradeAccountStrategy(Context context) {
        this.context = context;
        // Created here, so it posts to the looper of the thread that builds the strategy.
        handler = new Handler();
    }

    private Handler handler;
    /**
     * True while responseRunnable is pending, so many quotes collapse into a single callback.
     */
    private boolean isWaiting = false;
    /**
     * The flag is cleared before the listeners run, so quotes arriving during the callback
     * schedule a new one.
     */
    private Runnable responseRunnable = new Runnable() {
        @Override
        public void run() {
            isWaiting = false;
            if (tradeAccountListener != null && fundResult != null) {
                tradeAccountListener.onChanged(fundResult);
            }
            if (tradeHoldInfoListener != null && holdOrderList != null) {
                tradeHoldInfoListener.onChanged(holdOrderList);
            }
        }
    };

    /**
     * Example with timeSlice 1500: quotes at 0, 200 and 900 ms schedule one run at about 1500 ms,
     * which reports the state after all three.
     */
    private void post() {
        if (!isWaiting) {
            isWaiting = true;
            handler.postDelayed(responseRunnable, timeSlice);
        }
    }

    public void setTimeSlice(int timeSlice) {
        // Values below 500 are raised to 500, so 100 becomes 500. The new value applies from the
        // next post.
        if (timeSlice < 500) {
            //加一个最小值
            this.timeSlice = 500;
        } else {
            this.timeSlice = timeSlice;
        }
    }

    public void setTradeAccountListener(TradeAccountListener tradeAccountListener) {
        this.tradeAccountListener = tradeAccountListener;
    }

    public void setTradeQuoteListener(TradeQuoteListener tradeQuoteListener) {
        this.tradeQuoteListener = tradeQuoteListener;
    }

    public void setTradeHoldInfoListener(TradeHoldingOrderListener tradeHoldInfoListener) {
        this.tradeHoldInfoListener = tradeHoldInfoListener;
    }

    public void setExtraCategories(List<Category> categories) {
        this.extraCategories = categories;
    }

    /**
     * Null is ignored. Duplicates are allowed here and are filtered out later by getCategories.
     */
    public void addExtraCategory(Category category) {
        if (category != null) {
            if (extraCategories == null) {
                extraCategories = new ArrayList<>();
            }
            extraCategories.add(category);
        }

    }

    /**
     * 取品种
     *
     * @return 品种集合
     */
    private List<Category> getCategories() {
        // Returns null when no holdings are loaded. Otherwise it looks up categories for the
        // distinct quote ids, then appends extras whose id is not already present. Example:
        // holdings A, A, B with extras B, C give A, B, C.
        List<Category> categories;
        if (holdOrderList == null) {
            categories = null;
        } else {
            Set<String> quoteIds = new HashSet<>();
            for (HoldingOrder holdingOrder : holdOrderList) {
                quoteIds.add(holdingOrder.getQuoteId());
            }
            //holdOrderList中的品种
            categories = CategoryHelper.getCategoryByIds(context, quoteIds);
            if (extraCategories != null) {
                for (Category tempCategory : extraCategories) {
                    //在quoteIds中没有的重复的品种
                    if (!quoteIds.contains(tempCategory.id)) {
                        quoteIds.add(tempCategory.id);    //append
                        categories.add(tempCategory);
                    }
                }
            }
        }
        return categories;
    }

    /**
     * 更新tradeHoldInfoData信息
     * 不soting
     *
     * @param quote quote
     * @return true ,false
     */
    private boolean updateHoldOrderListData(Quote quote) {
        // Matches holdings by wareId against quote.id, and treats a zero now or preClose as
        // absent. Example: newPrice 100, prePrice 98, and a quote with now 0 and preClose 99. The
        // first block is skipped, the second sets prePrice to 99 and recalculates, and the method
        // returns true.
        boolean isChanged = false;
        if (holdOrderList == null) {
            return isChanged;
        }
        double newPrice;
        for (HoldingOrder holdOrderInfo : holdOrderList) {
            if (holdOrderInfo.wareId.equals(quote.id)) {
                newPrice = quote.now;
                if (newPrice != 0 && newPrice != holdOrderInfo.newPrice) {
                    //更新实时收益
                    holdOrderInfo.newPrice = newPrice;
                    if (quote.preClose != 0) {
                        holdOrderInfo.prePrice = quote.preClose;
                    }
                    holdOrderInfo.calculateProfitLoss();
                    isChanged = true;
                }
                // Handles a previous-close change that arrives without a new price, so profit is
                // recalculated for every holding of the product.
                if (quote.preClose != 0 && holdOrderInfo.prePrice != quote.preClose) {
                    //更新实时收益
                    holdOrderInfo.prePrice = quote.preClose;
                    holdOrderInfo.calculateProfitLoss();
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

    /**
     * 持仓的总浮动盈亏
     */
    private double getTotalFLowProfit() {
        // Sums consultFlat over all holdings, so the total reflects each holding's latest
        // calculateProfitLoss.
        if (holdOrderList == null) {
            return 0;
        }
        double totalFlowProfit = 0;
        for (HoldingOrder holdingOrder : holdOrderList) {
            totalFlowProfit += holdingOrder.newPrice != 0 ? holdingOrder.consultFlat : holdingOrder.consultFlat;
        }
        return totalFlowProfit;
    }

    /**
     * 持仓的总建仓成本
     */
    private double getTotalCreateCost() {
        // BUY holdings add bavgPrice × goodsNum, and all others add savgPrice × rhNumber. Example:
        // BUY 50 × 2 plus SELL 20 × 3 gives 160.
        if (holdOrderList == null) {
            return 0;
        }
        double totalCreateCost = 0;
        for (HoldingOrder holdingOrder : holdOrderList) {
            if (holdingOrder.getBuyOrSalType() == BuyOrSalType.BUY) {
                totalCreateCost += holdingOrder.bavgPrice * holdingOrder.goodsNum;
            } else {
                totalCreateCost += holdingOrder.savgPrice * holdingOrder.rhNumber;
            }
        }
        return totalCreateCost;
    }

    public void unSubscribe() {
        // Cancelling pending requests keeps their callbacks from reaching the listeners later.
        if (holdListSubscription != null) {
            holdListSubscription.unsubscribe();
        }
        if (accountSubscription != null) {
            accountSubscription.unsubscribe();
        }
        // Also stops quote pushes started by subscribeQuoteData, and drops a pending callback.
        MessageProxy.getInstance().unsubscribe();
        handler.removeCallbacks(responseRunnable);
        // The flag must be reset, because the removed runnable will never clear it; otherwise post
        // would never schedule again.
        isWaiting = false;
    }

    public void subscribeData() {
        // Cancelling first stops repeated calls from stacking quote subscriptions or delayed
        // callbacks. Fund and holdings are requested together and may arrive in either order.
        unSubscribe();
        getFundInfo();
        getHoldOrderInfos();
    }

    private void updateData(Quote quote) {
        // Only a quote that changed some holding triggers the fund recomputation and the batched
        // callback. Quotes for extra categories with no holding do not.
        boolean isChanged = updateHoldOrderListData(quote);
        if (isChanged) {
            Log.d(TAG, "---updateData");
            updateFundInfo();
            post();
        }
    }

    private boolean updateFundInfo() {
        // Returns false while no fund is loaded. If holdings are not loaded yet, both totals
        // become 0.
        boolean isChange = false;
        if (fundResult != null) {
            double flowProfit = getTotalFLowProfit();
            fundResult.holdingProfitLoss = flowProfit;
            fundResult.createHoldingCost = getTotalCreateCost();
            isChange = true;
        }
        return isChange;
    }

    private void getFundInfo() {
        if (accountSubscription != null) {
            accountSubscription.unsubscribe();
        }
        accountSubscription = TradeApi.getFund()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Fund>(context) {
                    @Override
                    public void onError(TradeException e) {
                        Log.d(TAG, "---getFund--onError");
                        super.onError(e);
                        if (tradeAccountListener != null) {
                            tradeAccountListener.onError(e.errorCode, e.msg);
                        }
                    }

                    @Override
                    public void onNext(Fund fundResult) {
                        Log.d(TAG, "---getFund--onSuccess");
                        // A response flagged unsuccessful is reported as ErrorCode.OTHER with the
                        // server's msg.
                        if (fundResult.isSuccess()) {
                            TradeAccountStrategy.this.fundResult = fundResult;
                            if (tradeAccountListener != null) {
                                // Totals are recomputed before the fund is delivered. If holdings
                                // have not arrived yet they are 0 here, and they are corrected
                                // when the holdings handler calls updateFundInfo.
                                updateFundInfo();
                                tradeAccountListener.onSuccess(TradeAccountStrategy.this.fundResult);
                            }
                        } else {
                            if (tradeAccountListener != null) {
                                tradeAccountListener.onError(ErrorCode.OTHER, fundResult.msg);
                            }
                        }
                    }
                });
    }

    private void getHoldOrderInfos() {
        if (holdListSubscription != null) {
            holdListSubscription.unsubscribe();
        }
        holdListSubscription = TradeApi.getHoldingOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<HoldingOrder>>(context) {
                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        if (tradeHoldInfoListener != null) {
                            tradeHoldInfoListener.onError(e.errorCode, e.msg);
                        }
                    }

                    @Override
                    public void onNext(Result.ListResult<HoldingOrder> holdingOrderListResult) {
                        if (holdingOrderListResult.isSuccess()) {
                            // The stored list is replaced, then quotes are subscribed before the
                            // listeners are notified.
                            TradeAccountStrategy.this.holdOrderList = holdingOrderListResult.datas;
                            subscribeQuoteData();
                            if (tradeHoldInfoListener != null) {
                                tradeHoldInfoListener.onSuccess(holdingOrderListResult.datas);
                            }
                            if (tradeAccountListener != null) {
                                // If the fund arrived first, its totals are recomputed from the
                                // new holdings and reported through onChanged.
                                if (updateFundInfo()) {
                                    tradeAccountListener.onChanged(fundResult);
                                }
                            }

                        } else {
                            if (tradeHoldInfoListener != null) {
                                tradeHoldInfoListener.onError(ErrorCode.OTHER, holdingOrderListResult.msg);
                            }
                        }
                    }
                });
    }

    private void subscribeQuoteData() {
        // Quotes are subscribed only when at least one category is found.
        if (holdOrderList != null) {
            List<Category> categories = getCategories();
            if (categories != null && categories.size() != 0) {
                MessageProxy.getInstance().subscribe(categories, new MessageProxy.OnQuoteListener() {
                    @Override
                    public void onNewQuote(Quote quote) {
                        // Every quote is forwarded to tradeQuoteListener right away. Only the
                        // holding and fund listeners are batched through post.
                        updateData(quote);
                        if (tradeQuoteListener != null) {
                            tradeQuoteListener.onNewQuote(quote);
                        }
                    }

                    @Override
                    public void onQiankun(Qiankun qiankun) {
                        // Qiankun pushes are only forwarded and do not change any state.
                        if (tradeQuoteListener != null) {
                            tradeQuoteListener.onQiankun(qiankun);
                        }
                    }
                });
            }
        }
    }

    /**
     * onSuccess fires on each successful fund load, onChanged fires after recomputation from
     * holdings or quotes, and onError receives a code and a message.
     */
    public interface TradeAccountListener {
        void onSuccess(Fund fund);

        void onChanged(Fund fund);

        void onError(ErrorCode errorCode, String msg);
    }

    /**
     * onSuccess fires on each successful holdings load, onChanged fires from the batched quote
     * updates, and onError receives a code and a message.
     */
    public interface TradeHoldingOrderListener {
        void onSuccess(List<HoldingOrder> holdList);

        void onChanged(List<HoldingOrder> holdList);

        void onError(ErrorCode errorCode, String msg);
    }

    /**
     * Receives every pushed quote and Qiankun message unbatched.
     */
    public interface TradeQuoteListener {
        void onNewQuote(Quote quote);

        void onQiankun(Qiankun qiankun);
    }
}
