/*
 * An Android screen that drives a trading API by hand, one button handler per request, and reports
 * each outcome as a toast or a log line. onCreate sets up the shared TradeProxy singleton and
 * finds the text field. connect, disconnect, login and relogin manage the session, and the other
 * handlers query account data or place and cancel orders. Most handlers fill a Parameter object
 * with fixed values, call a TradeApi method that returns an Observable, and move delivery to the
 * main thread. A TradeSubscriber then toasts either the error code's enum name or the result's
 * JSON. The only state the handlers share is editText, which supplies the serial number for the
 * three cancel handlers.
 */
package com.dx168.trade.demo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.TradeSubscriber;
import com.dx168.trade.model.CancelOrder;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.ConditionOrder;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.MarketFund;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.NoCommitOrder;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.StopProfitLossOrder;
import com.dx168.trade.model.TradeConfig;
import com.dx168.trade.model.TradePoundage;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.ConditionType;
import com.google.gson.Gson;

import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

/**
 * Each public handler takes a single View and returns void, the signature Android needs to bind a
 * method to a button's onClick in a layout.
 */
public class TradeTestActivity extends Activity {

    /**
     * Log tag; only queryConfig writes to the log, so this tag marks just the per-entry quote
     * config lines.
     */
    private static final String TAG = "TradeTestActivity";
    /**
     * Holds a serial number typed by the user. doDelegateCancel, doStopProfitLossCancel and
     * doConditionCancel read it at click time, so the value sent is whatever the field holds when
     * the button is pressed.
     */
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dx168.trade.R.layout.activity_main2);

        // The application context is passed so that anything the singleton keeps refers to the
        // application, not this activity. It runs on every creation of the activity, including
        // recreation after a configuration change.
        TradeProxy.getInstance().initProxy(this.getApplicationContext(), true);

        // Must come after setContentView, because findViewById searches only the inflated layout
        // and returns null before it exists.
        editText = (EditText) this.findViewById(com.dx168.trade.R.id.content);
    }

    public void connect(View view) {
        // Delegates to the same singleton set up in onCreate; this activity keeps no connection
        // state of its own.
        TradeProxy.getInstance().connect(true);
    }

    public void disconnect(View view) {
        TradeProxy.getInstance().disconnect();
    }

    public void login(View view) {
        // The login fields are filled with fixed values, so every press sends the same
        // credentials.
        Parameter.LoginParamter paramter = new Parameter.LoginParamter();
        paramter.tradePassword = "TRADE_PASSWORD";
        paramter.traderId = "111111";

        // observeOn moves onNext and onError to the main thread. Toast.makeText must run on a
        // thread with a Looper, so a result arriving on a worker thread would otherwise fail
        // there.
        TradeApi.login(paramter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<LoginResult>() {
                    @Override
                    public void onError(TradeException e) {
                        // errorCode is an enum, and name() shows its constant name, not a
                        // localized message.
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(LoginResult result) {
                        // The full result is shown as JSON, so a long payload is cut to whatever a
                        // short toast can show.
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    public void relogin(View view) {
        // Reuses the token and account stored by TradeHelper, so relogin needs no password, unlike
        // login.
        final String token = TradeHelper.getLoginToken(this);
        final String account = TradeHelper.getLoginAccount(this);
        // TextUtils.isEmpty is true for both null and "", so a missing token or account, as on a
        // device that has never logged in, returns silently with no request and no toast.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            return;
        }

        Parameter.LoginParamter paramter = new Parameter.LoginParamter();
        paramter.token = token;
        paramter.traderId = account;

        TradeApi.reLogin(paramter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Asks for the account's fund data with no parameters; queryHolding makes the same getFund
     * call again and pairs its result with the holdings.
     */
    public void queryFund(View view) {
        TradeApi.getFund()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Fund>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Fund result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //限价委托
    public void doDelegateOrder(View view) {
        // Every field is a fixed literal: a buy of 2 units of ware AG at price 26.9, sent with a
        // fixed client address.
        Parameter.DelegateOrderParameter parameter = new Parameter.DelegateOrderParameter();
        parameter.buyOrSal = BuyOrSalType.BUY;
        parameter.num = 2;
        parameter.price = 26.9;
        parameter.wareId = "AG";
        parameter.tpAdress = "192.168.1.100";
        // The result is one DelegateOrder. doDelegateCancel also receives a DelegateOrder, and its
        // serial number is what that handler expects typed into the text field.
        TradeApi.doLimitDelegateOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<DelegateOrder>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(DelegateOrder result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //撤销委托
    public void doDelegateCancel(View view) {
        Parameter.DelegateCancelParameter parameter = new Parameter.DelegateCancelParameter();
        // The field is read as-is: an empty field sends an empty serialNo, and spaces are not
        // trimmed.
        parameter.serialNo = editText.getText().toString();
        parameter.tpAddress = "192.168.1.100";
        TradeApi.doDelegateCancel(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<DelegateOrder>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(DelegateOrder result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //未成交委托
    public void queryNoCommit(View view) {
        // Each list query below uses the same pattern; only the element type of Result.ListResult
        // and the TradeApi method change.
        TradeApi.getNoCommitOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<NoCommitOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<NoCommitOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //成交订单
    public void queryCommit(View view) {
        // Lists filled orders; queryHistoryCommit asks for the same element type with a date
        // argument.
        TradeApi.getCommitOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<CommitOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<CommitOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //撤单查询
    public void queryCancel(View view) {
        // Lists cancelled orders; the request takes no parameters.
        TradeApi.getCancelOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<CancelOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<CancelOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //持仓查询
    public void queryHolding(View view) {
        // zip subscribes to both requests and calls the combiner once it has one item from each,
        // pairing them in order. If either request fails, the error goes straight to onError and
        // the combiner is skipped. If either completes without emitting, the combiner never runs
        // and only onCompleted follows.
        Observable.zip(TradeApi.getHoldingOrders().observeOn(AndroidSchedulers.mainThread()), TradeApi.getFund().observeOn(AndroidSchedulers.mainThread()), new Func2<Result.ListResult<HoldingOrder>, Fund, Object>() {
            @Override
            public Object call(Result.ListResult<HoldingOrder> holdingOrderListResult, Fund fund) {
                // Both sources are observed on the main thread, so this combiner's toast runs there.
                Toast.makeText(TradeTestActivity.this.getApplicationContext(), holdingOrderListResult.toJson() + "--" + fund.toJson(), Toast.LENGTH_SHORT).show();
                // The combined value is null, so onNext below receives null; the observer ignores
                // its argument and only shows a fixed text.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                // zip completes once a source completes and no pair can be formed, so after a
                // single successful pair this toast follows the onNext toast.
                Toast.makeText(TradeTestActivity.this.getApplicationContext(), "onCompleted", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                // The error is not inspected, so the toast reads "onError" whether holdings or
                // funds failed.
                Toast.makeText(TradeTestActivity.this.getApplicationContext(), "onError", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                Toast.makeText(TradeTestActivity.this.getApplicationContext(), "onNext", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //委托查询
    public void queryDelegate(View view) {
        // Lists all delegate orders; the entries have the same DelegateOrder type that
        // doLimitDelegateOrder and doDelegateCancel return.
        TradeApi.getDelegateOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<DelegateOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<DelegateOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //历史成交订单查询
    public void queryHistoryCommit(View view) {
        // TradeHelper.parse turns a fixed date literal into the argument, so every press asks for
        // the same day's history.
        TradeApi.getHistoryCommitOrders(TradeHelper.parse("20151217"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<CommitOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<CommitOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //历史委托查询
    public void queryHistoryDelegate(View view) {
        // Uses the same fixed literal as queryHistoryCommit, so both history queries cover the
        // same day.
        TradeApi.getHistoryDelegateOrders(TradeHelper.parse("20151217"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<DelegateOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<DelegateOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //止盈止损下单
    public void doStopProfitLoss(View view) {
        // downPrice and upPrice are fixed at 26.0 and 28.0 for 1 unit of AG; validDate comes from
        // parsing the same fixed literal as the history queries.
        Parameter.StopProfitLossOrderParameter parameter = new Parameter.StopProfitLossOrderParameter();
        parameter.wareId = "AG";
        parameter.downPrice = 26.0;
        parameter.upPrice = 28.0;
        parameter.num = 1;
        parameter.ipAddress = "192.168.1.100";
        parameter.validDate = TradeHelper.parse("20151217");
        parameter.subNo = "";
        // The result is a list of Result.OrderData, the same type doConditionOrder gets back.
        TradeApi.doStopProfitLossOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<Result.OrderData>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<Result.OrderData> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //止盈止损撤单
    public void doStopProfitLossCancel(View view) {
        // wareId and fdate match the values doStopProfitLoss sends, and serialNo comes from the
        // text field, so cancelling needs the serial number of an order placed earlier.
        Parameter.StopProfitLossCancelParameter parameter = new Parameter.StopProfitLossCancelParameter();
        parameter.wareId = "AG";
        parameter.serialNo = editText.getText().toString();
        parameter.fdate = TradeHelper.parse("20151217");
        parameter.ipAddress = "192.168.1.100";
        TradeApi.doStopProfitLossCancel(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //条件单下单
    public void doConditionOrder(View view) {
        // A buy of 2 AG at price 27.0, triggered by the touch price 26.9 under
        // ConditionType.GREAT_EQUAL; all values are fixed.
        Parameter.ConditionOrderParameter parameter = new Parameter.ConditionOrderParameter();
        parameter.buyOrSal = BuyOrSalType.BUY;
        parameter.wareId = "AG";
        parameter.price = 27.0;
        parameter.num = 2;
        parameter.touchPrice = 26.9;
        parameter.condition = ConditionType.GREAT_EQUAL;
        parameter.ipAddress = "192.168.1.100";
        parameter.validDate = TradeHelper.parse("20151217");
        // Like doStopProfitLoss, the response is a list of Result.OrderData.
        TradeApi.doConditionOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<Result.OrderData>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<Result.OrderData> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //条件单撤单
    public void doConditionCancel(View view) {
        // Follows the same pattern as doStopProfitLossCancel: the ware and parsed date are fixed,
        // and the serial number comes from the text field at click time.
        Parameter.ConditionCancelParameter parameter = new Parameter.ConditionCancelParameter();
        parameter.wareId = "AG";
        parameter.fdate = TradeHelper.parse("20151217");
        parameter.ipAddress = "192.168.1.100";
        parameter.serialNo = editText.getText().toString();
        TradeApi.doConditionCancel(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //止盈止损查询
    public void queryStopProfitLoss(View view) {
        // Lists the stop-profit/stop-loss orders that doStopProfitLoss creates.
        TradeApi.getStopProfitLossOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<StopProfitLossOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<StopProfitLossOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //条件单查询
    public void queryConditionOrders(View view) {
        // Lists the condition orders that doConditionOrder creates.
        TradeApi.getConditionOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<ConditionOrder>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<ConditionOrder> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //查询交易手续费
    public void queryPoundage(View view) {
        // Fetches the fee table as a list of TradePoundage, one entry per item in the returned
        // list.
        TradeApi.getTradePoundage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<Result.ListResult<TradePoundage>>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Result.ListResult<TradePoundage> result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //市场状态查询
    public void queryMarketStatus(View view) {
        // Returns one MarketStatus object, not a list.
        TradeApi.getMarketStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<MarketStatus>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MarketStatus result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //获取配置
    public void queryConfig(View view) {
        // Unlike the other handlers, success writes to the log rather than showing a toast.
        TradeApi.getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<TradeConfig>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TradeConfig result) {
                        final Map<String, TradeConfig.QuoteConfig> quoteConfigs = result.getQuoteConfigs();
                        // The loop needs a non-null map; an empty map logs nothing. Each entry is
                        // logged on its own line with its value as JSON.
                        for (Map.Entry<String, TradeConfig.QuoteConfig> entry : quoteConfigs.entrySet()) {
                            // A new Gson is created per entry. Gson serializes the QuoteConfig
                            // reflectively from its fields, so the log does not depend on any
                            // toJson method of its own.
                            Log.d(TAG, String.format("===key:%s, value:%s ", entry.getKey(), new Gson().toJson(entry.getValue())));
                        }
                    }
                });
    }

    public void queryBankDetails(View view) {
        Parameter.TransferAccountDetailParameter parameter = new Parameter.TransferAccountDetailParameter();
        parameter.moneyType = 0;
        parameter.custTradeId = TradeHelper.getLoginAccount(this);
    }

    public void queryMarketFund(View view) {
        // The parameter is sent with no fields set, so the request carries only the type's default
        // values.
        Parameter.MarketFundParameter parameter = new Parameter.MarketFundParameter();
        TradeApi.getMarketFund(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TradeSubscriber<MarketFund>() {
                    @Override
                    public void onError(TradeException e) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), e.errorCode.name(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MarketFund result) {
                        Toast.makeText(TradeTestActivity.this.getApplicationContext(), result.toJson(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
