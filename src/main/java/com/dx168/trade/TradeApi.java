/*
 * Turns each trade command into an Observable. request fills missing login fields into the
 * parameter, and on subscription it builds a TradePacket from the command id and the parameter's
 * JSON and sends it through TradeProxy. A TradeCallback holding the subscriber receives the reply.
 * The public methods only choose the Command, the parameter object and the reply type. The login
 * token and account are read from TradeProxy when the Observable is built, so they must be in
 * place before a request is built, not just before it is subscribed.
 */
package com.dx168.trade;

import com.dx168.trade.model.BankId;
import com.dx168.trade.model.BankInfo;
import com.dx168.trade.model.CancelOrder;
import com.dx168.trade.model.CommitOrder;
import com.dx168.trade.model.ConditionOrder;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.ExtractCash;
import com.dx168.trade.model.ExtractCashBalance;
import com.dx168.trade.model.ExtractCashDetail;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.LoginResult;
import com.dx168.trade.model.MarketFund;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.NoCommitOrder;
import com.dx168.trade.model.OutInFundDetail;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.StopProfitLossOrder;
import com.dx168.trade.model.TradeConfig;
import com.dx168.trade.model.TradePoundage;
import com.dx168.trade.model.TransferAccountDetail;
import com.dx168.trade.network.Command;
import com.dx168.trade.network.TradePacket;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;

/**
 * The trade server's commands. Each call is a cold Observable: subscribing sends the request
 * through TradeProxy, the reply comes as one onNext and onCompleted, a failure as a TradeException.
 * Requests carry the stored login token and account unless the caller set them.
 */
public class TradeApi {

    /**
     * Values that doBankToMarketInGold and doMarketToBankOutGold write into the transfer parameter
     * to tell the two directions apart.
     */
    private static final int STATE_IN = 1;
    private static final int STATE_OUT = 2;

    public static Observable<LoginResult> login(final Parameter.LoginParamter paramter) {
        // doOnSubscribe runs on subscription, before the request is sent, so the trader id is
        // stored in TradeProxy's loginAccount even if the login then fails. The login parameter
        // itself is sent as given, because request skips fill for LOGIN.
        return TradeApi.<LoginResult>request(Command.LOGIN, paramter, LoginResult.class).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                TradeProxy.getInstance().loginAccount = paramter.traderId;
            }
        });
    }

    public static Observable<Result> reLogin(Parameter.LoginParamter paramter) {
        // Like login, LOGIN_AGAIN skips fill, but this call does not store the trader id.
        return request(Command.LOGIN_AGAIN, paramter, Result.class);
    }

    public static Observable<Result> getVarifCode(Parameter.VarifCodeParameter parameter) {
        return request(Command.GET_VARIF_CODE, parameter, Result.class);
    }

    public static Observable<Result> resetPassword(Parameter.ResetPasswordParameter parameter) {
        return request(Command.RESET_PASSWORD, parameter, Result.class);
    }

    public static Observable<Fund> getFund() {
        return request(Command.QUERY_FUND, tradeParameter(), Fund.class);
    }

    public static Observable<Result.ListResult<HoldingOrder>> getHoldingOrders() {
        // The anonymous TypeToken subclass keeps the full generic type, element class included,
        // which a plain Class object loses to erasure; that Type is handed on to TradeCallback.
        return request(Command.QUERY_HOLDING_ORDERS, tradeParameter(), new TypeToken<Result.ListResult<HoldingOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<DelegateOrder>> getDelegateOrders() {
        return request(Command.QUERY_DELEGATE, tradeParameter(), new TypeToken<Result.ListResult<DelegateOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<NoCommitOrder>> getNoCommitOrders() {
        return request(Command.QUERY_NO_COMMIT_ORDERS, tradeParameter(), new TypeToken<Result.ListResult<NoCommitOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<CommitOrder>> getCommitOrders() {
        return request(Command.QUERY_COMMIT_ORDERS, tradeParameter(), new TypeToken<Result.ListResult<CommitOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<CancelOrder>> getCancelOrders() {
        return request(Command.QUERY_CANCEL_ORDERS, tradeParameter(), new TypeToken<Result.ListResult<CancelOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<CommitOrder>> getHistoryCommitOrders(Date date) {
        // The date goes into the hdate field of a HistoryParameter; the token is left to fill.
        Parameter.HistoryParameter parameter = new Parameter.HistoryParameter();
        parameter.hdate = date;
        return request(Command.QUERY_HISTORY_COMMIT_ORDERS, parameter, new TypeToken<Result.ListResult<CommitOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<DelegateOrder>> getHistoryDelegateOrders(Date date) {
        Parameter.HistoryParameter parameter = new Parameter.HistoryParameter();
        parameter.hdate = date;
        return request(Command.QUERY_HISTORY_DELEGATE_ORDERS, parameter, new TypeToken<Result.ListResult<DelegateOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<CommitOrder>> getHistoryCommitOrders_New(Date date, String pageSize, String time,
                                                                                      String lastSeqNo, Date beginDate, String beginTime) {
        // All six values are copied as passed into a NewHistoryParameter by historyParameter;
        // nothing is checked or defaulted here.
        return request(Command.QUERY_HISTORY_COMMIT_ORDERS_NEW, historyParameter(date, pageSize, time, lastSeqNo, beginDate, beginTime),
                new TypeToken<Result.ListResult<CommitOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<DelegateOrder>> getHistoryDelegateOrders_New(Date date, String pageSize, String time,
                                                                                          String lastSeqNo, Date beginDate, String beginTime) {
        return request(Command.QUERY_HISTORY_DELEGATE_ORDERS_NEW, historyParameter(date, pageSize, time, lastSeqNo, beginDate, beginTime),
                new TypeToken<Result.ListResult<DelegateOrder>>() {}.getType());
    }

    public static Observable<DelegateOrder> doLimitDelegateOrder(Parameter.DelegateOrderParameter parameter) {
        // Limit and market orders share the parameter and reply types and differ only in the
        // Command sent.
        return request(Command.ACTION_LIMIT_DELEGATE_ORDER, parameter, DelegateOrder.class);
    }

    public static Observable<DelegateOrder> doMarketDelegateOrder(Parameter.DelegateOrderParameter parameter) {
        return request(Command.ACTION_MARKET_DELEGATE_ORDER, parameter, DelegateOrder.class);
    }

    public static Observable<DelegateOrder> doDelegateCancel(Parameter.DelegateCancelParameter parameter) {
        return request(Command.ACTION_DELEGATE_CANCEL, parameter, DelegateOrder.class);
    }

    public static Observable<Result.ListResult<Result.OrderData>> doStopProfitLossOrder(Parameter.StopProfitLossOrderParameter parameter) {
        // Stop-profit/loss and condition orders reply with a list of OrderData, while their
        // cancels reply with a bare Result.
        return request(Command.ACTION_STOP_PROFIT_LOSS_ORDER, parameter, new TypeToken<Result.ListResult<Result.OrderData>>() {}.getType());
    }

    public static Observable<Result> doStopProfitLossCancel(Parameter.StopProfitLossCancelParameter parameter) {
        return request(Command.ACTION_STOP_PROFIT_LOSS_CANCEL, parameter, Result.class);
    }

    public static Observable<Result.ListResult<StopProfitLossOrder>> getStopProfitLossOrders() {
        return request(Command.QUERY_STOP_PROFIT_LOSS_ORDERS, tradeParameter(), new TypeToken<Result.ListResult<StopProfitLossOrder>>() {}.getType());
    }

    public static Observable<Result.ListResult<Result.OrderData>> doConditionOrder(Parameter.ConditionOrderParameter parameter) {
        return request(Command.ACTION_CONDITION_ORDER, parameter, new TypeToken<Result.ListResult<Result.OrderData>>() {}.getType());
    }

    public static Observable<Result> doConditionCancel(Parameter.ConditionCancelParameter parameter) {
        return request(Command.ACTION_CONDITION_CANCEL, parameter, Result.class);
    }

    public static Observable<Result.ListResult<ConditionOrder>> getConditionOrders() {
        return request(Command.QUERY_CONDITION_ORDERS, tradeParameter(), new TypeToken<Result.ListResult<ConditionOrder>>() {}.getType());
    }

    public static Observable<MarketStatus> getMarketStatus() {
        return request(Command.QUERY_STATUS, tradeParameter(), MarketStatus.class);
    }

    public static Observable<TradeConfig> getConfig() {
        return request(Command.QUERY_CONFIG, tradeParameter(), TradeConfig.class);
    }

    public static Observable<Result.ListResult<TradePoundage>> getTradePoundage() {
        return request(Command.QUERY_TRADE_PROCEDURE_FEE, tradeParameter(), new TypeToken<Result.ListResult<TradePoundage>>() {}.getType());
    }

    public static Observable<Result> signSecureProtocol() {
        return request(Command.SIGN_SECURE_PROTOCOL, tradeParameter(), Result.class);
    }

    public static Observable<Result> modifyPassword(Parameter.ModifyPasswordParameter parameter) {
        return request(Command.MODIFY_PASSWORD, parameter, Result.class);
    }

    public static Observable<Result> verifyTradePwd(Parameter.TradePwdParameter parameter) {
        return request(Command.VERIFY_ACCOUNT_PWD, parameter, Result.class);
    }

    public static Observable<Result> saveTradePwd(Parameter.TradePwdParameter parameter) {
        return request(Command.SAVE_ACCOUNT_PWD, parameter, Result.class);
    }

    public static Observable<Result<BankInfo>> getBankInfos() {
        // Result is generic too, so Result<BankInfo> and Result<List<BankId>> also need a
        // TypeToken.
        return request(Command.QUERY_BANK_INFOS, tradeParameter(), new TypeToken<Result<BankInfo>>() {}.getType());
    }

    public static Observable<Result<List<BankId>>> getBankIds() {
        return request(Command.QUERY_BANK_IDS, tradeParameter(), new TypeToken<Result<List<BankId>>>() {}.getType());
    }

    public static Observable<MarketFund> getMarketFund(Parameter.MarketFundParameter parameter) {
        return request(Command.QUERY_MARKET_FUND, parameter, MarketFund.class);
    }

    public static Observable<OutInFundDetail> doBankToMarketInGold(Parameter.OutInFundParameter parameter) {
        // The caller's parameter object is changed in place. state is set before the request is
        // built, so the same object later passed to doMarketToBankOutGold is overwritten with
        // STATE_OUT there.
        parameter.state = STATE_IN;
        return request(Command.BAND_TO_MARKET_IN_GOLD, parameter, OutInFundDetail.class);
    }

    public static Observable<OutInFundDetail> doMarketToBankOutGold(Parameter.OutInFundParameter parameter) {
        parameter.state = STATE_OUT;
        return request(Command.MARKET_TO_BANK_OUT_GOLD, parameter, OutInFundDetail.class);
    }

    public static Observable<Result.ListResult<TransferAccountDetail>> getTransferAccountDetail(Parameter.TransferAccountDetailParameter parameter) {
        return request(Command.TRADE_BANK_TRANSFER_FUND_DETAIL, parameter, new TypeToken<Result.ListResult<TransferAccountDetail>>() {}.getType());
    }

    public static Observable<ExtractCashBalance> getExtractCashBalance(String custTradeId, String reqIp, String token) {
        Parameter.ExtractCashBalanceParameter parameter = new Parameter.ExtractCashBalanceParameter();
        parameter.custTradeId = custTradeId;
        parameter.reqIp = reqIp;
        // fill only replaces a null token, so a token passed here is kept, and a null argument
        // falls back to the stored login token.
        parameter.token = token;
        return request(Command.QUERY_EXTRACT_CASH_BALANCE, parameter, ExtractCashBalance.class);
    }

    public static Observable<ExtractCash> doExtractCash(String custTradeId, double orderMoney, String reqIp, String token) {
        Parameter.ExtractCashParameter parameter = new Parameter.ExtractCashParameter();
        parameter.custTradeId = custTradeId;
        // orderMoney is passed through as a double, with no checks here.
        parameter.orderMoney = orderMoney;
        parameter.reqIp = reqIp;
        parameter.token = token;
        return request(Command.EXTRACT_CASH, parameter, ExtractCash.class);
    }

    public static Observable<Result.ListResult<ExtractCashDetail>> getExtractCashDetail(String custTradeId, String queryDate, String reqIp, String token) {
        Parameter.ExtractCashDetailParameter parameter = new Parameter.ExtractCashDetailParameter();
        parameter.custTradeId = custTradeId;
        parameter.queryDate = queryDate;
        parameter.reqIp = reqIp;
        parameter.token = token;
        return request(Command.QUERY_EXTRACT_CASH_DETAIL, parameter, new TypeToken<Result.ListResult<ExtractCashDetail>>() {}.getType());
    }

    private static Parameter.TradeParameter tradeParameter() {
        // Always a new, empty object, so each request gets its own parameter for fill to write
        // into; sharing one would let one request's filled values reach another.
        return new Parameter.TradeParameter();
    }

    private static Parameter.NewHistoryParameter historyParameter(Date date, String pageSize, String time,
                                                                  String lastSeqNo, Date beginDate, String beginTime) {
        Parameter.NewHistoryParameter parameter = new Parameter.NewHistoryParameter();
        parameter.date = date;
        parameter.pageSize = pageSize;
        parameter.time = time;
        // The lastSeqNo argument goes into the field spelled lastSeqno.
        parameter.lastSeqno = lastSeqNo;
        parameter.beginDate = beginDate;
        parameter.beginTime = beginTime;
        return parameter;
    }

    /**
     * Fills what the screens leave to the library: the login token, the trader id and, for bank
     * requests, the account as the request id.
     */
    private static void fill(Parameter parameter) {
        TradeProxy proxy = TradeProxy.getInstance();
        // Only null fields are filled, so values the caller set win: an explicit token, trader id
        // or custTradeId is sent as given.
        if (parameter.token == null) {
            parameter.token = proxy.getLoginToken();
        }
        // The instanceof checks decide which identity field a parameter has; a parameter of
        // neither type gets only the token.
        if (parameter instanceof Parameter.TradeParameter && ((Parameter.TradeParameter) parameter).traderId == null) {
            ((Parameter.TradeParameter) parameter).traderId = proxy.getLoginAccount();
        }
        if (parameter instanceof Parameter.BankFundParameter && ((Parameter.BankFundParameter) parameter).custTradeId == null) {
            ((Parameter.BankFundParameter) parameter).custTradeId = proxy.getLoginAccount();
        }
    }

    private static <T> Observable<T> request(final Command command, final Parameter parameter, final Type type) {
        // Login and re-login are sent without fill, so no stored token or account is added to
        // them.
        if (command != Command.LOGIN && command != Command.LOGIN_AGAIN) {
            // fill runs when the Observable is built, not when it is subscribed. A token that
            // changes in between is not picked up, and every subscription to the same Observable
            // sends the values filled at build time.
            fill(parameter);
        }
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // The packet is built anew on each subscription from the parameter's JSON at that
                // moment, so changes made to the parameter object after request returns still
                // reach the server.
                TradePacket packet = new TradePacket.PacketBuilder()
                        .withWCmd(command.getId())
                        .withContent(parameter.toJson())
                        .build();
                // The subscriber's onNext, onCompleted or error come from TradeCallback when the
                // reply or failure arrives, not from this method.
                TradeProxy.getInstance().sendRequest(packet, new TradeCallback<T>(subscriber, type));
            }
        });
    }
}
