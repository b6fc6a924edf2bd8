/*
 * Base for buy and sell order confirmation dialogs. setData turns an Operation into a direction
 * and a title and keeps the category, volume and price. initDialog shows these together with the
 * fee from TradeUtil.calcFee, and sendRequest records the buy or sell event with three analytics
 * trackers. Being abstract, the class is used through subclasses, which can report outcomes with
 * umengEfsTradeSucceed and umengEfsTradeFailed. When the dialog was built from
 * CreateSpecialOrderActivity, those methods report liquidation events instead.
 */
package com.dx168.efsmobile.trade.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.create.CreateSpecialOrderActivity;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCreateBidDialog extends BaseTradeDialog {
    /**
     * Stays null until setData runs. sendRequest and the outcome methods call tradeType.equals, so
     * setData must come first.
     */
    protected BuyOrSalType tradeType = null;
    protected Category category;
    private String title;
    protected int number;
    protected double price;

    /**
     * Set once in the constructor from the context's type, and it overrides the direction when
     * outcomes are reported.
     */
    protected boolean isSpecialActivity = false;

    @InjectView(R.id.tv_name)
    TextView nameView;
    @InjectView(R.id.tv_price)
    protected TextView priceView;
    @InjectView(R.id.tv_volume)
    TextView volumeView;
    @InjectView(R.id.tv_fee)
    TextView feeView;
    @InjectView(R.id.tv_direction_number_hint)
    TextView directionNumberHint;
    @InjectView(R.id.tv_market_price_hint)
    TextView marketPriceHint;

    public BaseCreateBidDialog(Context context) {
        // Without an explicit theme, the dialog uses R.style.trade_dialog.
        super(context, R.style.trade_dialog);
        checkSpecialActivity(context);
    }


    public BaseCreateBidDialog(Context context, int theme) {
        super(context, theme);
        checkSpecialActivity(context);
    }

    private void checkSpecialActivity(Context context) {
        // The context must be an Activity, because the cast throws ClassCastException before the
        // instanceof test runs.
        if ((Activity) context instanceof CreateSpecialOrderActivity) {
            isSpecialActivity = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_create_bid;
    }

    protected String getMessage(Result result) {
        // A state of 0 shows the localized success text; any other state shows the server's msg.
        return result.state == 0 ? getContext().getResources().getString(R.string.delegate_success) : result.msg;
    }

    @Override
    protected void initDialog() {
        titleView.setText(title);
        nameView.setText(category.name);
        volumeView.setText("" + number);
        // The price is formatted to the category's decimal digits, while the fee is computed from
        // the raw price and number.
        priceView.setText(QuoteUtil.format(price, category.decimalDigits));
        feeView.setText(String.valueOf(TradeUtil.calcFee(getContext(), category, price, number)));

        // Any direction other than BUY shows the sell quantity hint.
        if (tradeType == BuyOrSalType.BUY) {
            directionNumberHint.setText("委托买入数量(手)");
        } else {
            directionNumberHint.setText("委托卖出数量(手)");
        }
    }

    public void setData(Category category, Operation operation, int number, double price) {
        // Only BUY and SELL are accepted. Any other Operation throws before number, price and
        // category are stored, so earlier values stay in place.
        switch (operation) {
            case BUY:
                tradeType = BuyOrSalType.BUY;
                title = "确认买入?";
                break;
            case SELL:
                tradeType = BuyOrSalType.SELL;
                title = "确认卖出?";
                break;
            default:
                throw new IllegalArgumentException("参数异常");
        }

        this.number = number;
        this.price = price;
        this.category = category;
    }

    @Override
    protected void sendRequest() {
        // Records only the attempt; the same event name goes to all three trackers.
        if (tradeType.equals(BuyOrSalType.BUY)) {
            MobclickAgent.onEvent(getContext(), "EFS_Trade_Buy");
            TCAgent.onEvent(getContext(), "EFS_Trade_Buy");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext()).event("EFS_Trade_Buy"));
        } else if (tradeType.equals(BuyOrSalType.SELL)) {
            MobclickAgent.onEvent(getContext(), "EFS_Trade_Sell");
            TCAgent.onEvent(getContext(), "EFS_Trade_Sell");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext()).event("EFS_Trade_Sell"));
        }
    }

    /**
     * isSpecialActivity is checked first, so a liquidation screen reports a liquidation success
     * whatever the direction. Count and price are appended as strings, for example 2 and 1234.5
     * become "2" and "1234.5".
     */
    protected void umengEfsTradeSucceed(int number, double price) {

        if(isSpecialActivity){
            MobclickAgent.onEvent(getContext(), "EFS_Liquidation_Success");
            TCAgent.onEvent(getContext(), "EFS_Liquidation_Success");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                    .event("EFS_Liquidation_Success")
                    .append("count", number + "")
                    .append("price", price + ""));

        }else if (tradeType.equals(BuyOrSalType.BUY)) {
            MobclickAgent.onEvent(getContext(), "EFS_Trade_Buy_Success");
            TCAgent.onEvent(getContext(), "EFS_Trade_Buy_Success");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                    .event("EFS_Trade_Buy_Success")
                    .append("count", number + "")
                    .append("price", price + ""));

        } else if (tradeType.equals(BuyOrSalType.SELL)) {
            MobclickAgent.onEvent(getContext(), "EFS_Trade_Sell_Success");
            TCAgent.onEvent(getContext(), "EFS_Trade_Sell_Success");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                    .event("EFS_Trade_Sell_Success")
                    .append("count", number + "")
                    .append("price", price + ""));
        }
    }

    /**
     * Follows the same order of checks as umengEfsTradeSucceed, but with the Failed event names.
     */
    protected void umengEfsTradeFailed(int number, double price) {

        if(isSpecialActivity){
            MobclickAgent.onEvent(getContext(), "EFS_Liquidation_Failed");
            TCAgent.onEvent(getContext(), "EFS_Liquidation_Failed");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                            .event("EFS_Liquidation_Failed")
                            .append("count", number + "")
                            .append("price", price + "")
            );

        }else if (tradeType.equals(BuyOrSalType.BUY)) {
            MobclickAgent.onEvent(getContext(), "EFS_Trade_Buy_Failed");
            TCAgent.onEvent(getContext(), "EFS_Trade_Buy_Failed");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                            .event("EFS_Trade_Buy_Failed")
                            .append("count", number + "")
                            .append("price", price + "")
            );

        } else if (tradeType.equals(BuyOrSalType.SELL)) {
            MobclickAgent.onEvent(getContext(), "EFS_Trade_Sell_Failed");
            TCAgent.onEvent(getContext(), "EFS_Trade_Sell_Failed");
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                            .event("EFS_Trade_Sell_Failed")
                            .append("count", number + "")
                            .append("price", price + "")
            );
        }
    }
}
