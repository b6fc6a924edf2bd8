/*
 * Base of every request body sent to the trade server. Each nested class adds the fields one
 * command needs, keyed by the upper-case names in SerializedName, and toJson serializes the whole
 * object with the shared TradeGsonHelper Gson. Fields accumulate down the hierarchy: an object
 * carries TOKEN from Parameter, TRADERID from TradeParameter and CUSTTRADEID from
 * BankFundParameter wherever it extends them.
 */
package com.dx168.trade.model;

import com.nortevio.data.Jsonable;
import com.dx168.trade.TradeGsonHelper;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.ConditionType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Parameter implements Jsonable {
    /**
     * Every request carries TOKEN, since all nested classes extend Parameter.
     */
    @SerializedName("TOKEN")
    public String token;

    @Override
    public String toJson() {
        // Gson serializes the runtime class here, so a subclass instance writes its own fields
        // together with the inherited ones. For example, a LoginParamter gives TOKEN, TRADERID and
        // TRADEPASS.
        return TradeGsonHelper.getGson().toJson(this);
    }

    /**
     * Adds TRADERID for trader-scoped requests. Subclasses must not declare another field with the
     * same JSON name, because Gson rejects a class hierarchy that has duplicate names.
     */
    public static class TradeParameter extends Parameter {
        @SerializedName("TRADERID")
        public String traderId;
    }

    /**
     * Uses the same Java field name as TradeParameter but sends it under TRADEID, so the two
     * classes are not interchangeable.
     */
    public static class TradeParameter2 extends Parameter {
        @SerializedName("TRADEID")
        public String traderId;
    }

    /**
     * Extends Parameter directly, so no TRADERID is sent; the user is identified by PHONE and
     * TRADEACCOUNT instead.
     */
    public static class FindPasswordParameter extends Parameter {
        @SerializedName("PHONE")
        public String phone;

        @SerializedName("TRADEACCOUNT")
        public String tradeAccount;
    }

    /**
     * Sends TOKEN, TRADERID, OLDPWD and NEWPWD.
     */
    public static class ModifyPasswordParameter extends TradeParameter {
        @SerializedName("OLDPWD")
        public String oldPwd;
        @SerializedName("NEWPWD")
        public String newPwd;
    }

    /**
     * Sends TOKEN, TRADERID, BANKID and BANKNO.
     */
    public static class ModifyBankInfoParamter extends TradeParameter {
        @SerializedName("BANKID")
        public String bankId;
        @SerializedName("BANKNO")
        public String bankNo;
    }

    public static class LoginParamter extends TradeParameter {
        @SerializedName("TRADEPASS")
        public String tradePassword;
    }

    /**
     * Places the stop order. A later cancel does not reuse this class:
     * StopProfitLossCancelParameter identifies the order by WAREID, FDATE and SERIALNO.
     */
    public static class StopProfitLossOrderParameter extends TradeParameter {
        /**
         * 交易id，行情业务中的交易id
         */
        @SerializedName("WAREID")
        public String wareId;

        /**
         * 止盈价格, 即最赚多少钱的时候自动帮你卖出
         */
        @SerializedName("UPPRICE")
        public double upPrice;

        /**
         * 止损价格, 即最亏多少钱的时候自动帮你卖出
         */
        @SerializedName("DOWNPRICE")
        public double downPrice;

        /**
         * 数量, 即要卖多少
         */
        @SerializedName("NUM")
        public int num;

        /**
         * 合约号 做撤单操作用
         */
        @SerializedName("SUBNO")
        public String subNo;

        /**
         * 有效日期
         */
        @SerializedName("VALIDDATE")
        public Date validDate;

        //用户终端的IP地址
        @SerializedName("IPADDRESS")
        public String ipAddress;

    }

    /**
     * Cancel request in which WAREID, FDATE and SERIALNO together identify the order.
     */
    public static class StopProfitLossCancelParameter extends TradeParameter {

        /**
         * 交易id，行情业务中的交易id
         */
        @SerializedName("WAREID")
        public String wareId;

        /**
         * 哪个日期下，已经转换为服务器日期，即时分秒毫秒是0默认值
         */
        @SerializedName("FDATE")
        public Date fdate;

        /**
         * 编号
         */
        @SerializedName("SERIALNO")
        public String serialNo;

        //用户终端的IP地址
        @SerializedName("IPADDRESS")
        public String ipAddress;

    }

    /**
     * BUYORSAL and CONDITION are enum fields, so their JSON form comes from the shared Gson.
     * TOUCHPRICE is compared against the market, while PRICE is the price actually quoted.
     */
    public static class ConditionOrderParameter extends Parameter.TradeParameter {
        /**
         * 交易id，行情业务中的交易id
         */
        @SerializedName("WAREID")
        public String wareId;

        /**
         * 买入还是卖出
         */
        @SerializedName("BUYORSAL")
        public BuyOrSalType buyOrSal;

        /**
         * 条件, 是要大于还是要小于
         */
        @SerializedName("CONDITION")
        public ConditionType condition;

        /**
         * 数量
         */
        @SerializedName("NUM")
        public int num;

        /**
         * 是触发条件判断的行情价格
         */
        @SerializedName("TOUCHPRICE")
        public double touchPrice;

        /**
         * 所报的价格
         */
        @SerializedName("PRICE")
        public double price;

        /**
         * 有效日期
         */
        @SerializedName("VALIDDATE")
        public Date validDate;

        //用户终端的IP地址
        @SerializedName("IPADDRESS")
        public String ipAddress;
    }

    /**
     * Cancels a condition order using the same WAREID, FDATE and SERIALNO keys as
     * StopProfitLossCancelParameter.
     */
    public static class ConditionCancelParameter extends TradeParameter {
        /**
         * 交易id，行情业务中交易id
         */
        @SerializedName("WAREID")
        public String wareId;

        /**
         * 哪个日期下，已经转换为服务器日期, 即时分秒毫秒是0默认值
         */
        @SerializedName("FDATE")
        public Date fdate;

        /**
         * 合约号
         */
        @SerializedName("SERIALNO")
        public String serialNo;

        //用户终端的IP地址
        @SerializedName("IPADDRESS")
        public String ipAddress;
    }

    /**
     * Queries history for the single date in HDATE, unlike the paged range of NewHistoryParameter.
     */
    public static class HistoryParameter extends TradeParameter {
        /**
         * 要查询的日期
         */
        @SerializedName("HDATE")
        public Date hdate;
    }

    /**
     * Extends Parameter directly, so no TRADERID is sent. The terminal address key is TPADRESS
     * here but TPADDRESS in DelegateCancelParameter, so the two keys are not interchangeable.
     */
    public static class DelegateOrderParameter extends Parameter {
        /**
         * 交易id，行情业务中的交易id
         */
        @SerializedName("WAREID")
        public String wareId;

        /**
         * 买入还是卖出
         */
        @SerializedName("BUYORSAL")
        public BuyOrSalType buyOrSal;

        /**
         * 委托的数量
         */
        @SerializedName("NUM")
        public int num;

        /**
         * 委托的价格
         */
        @SerializedName("PRICE")
        public double price;

        /**
         * 终端地址
         */
        @SerializedName("TPADRESS")
        public String tpAdress;
    }


    /**
     * Cancels a delegated order by its SERIALNO alone, with no TRADERID.
     */
    public static class DelegateCancelParameter extends Parameter {
        /**
         * 委托编号
         */
        @SerializedName("SERIALNO")
        public String serialNo;

        /**
         * 终端地址
         */
        @SerializedName("TPADDRESS")
        public String tpAddress;
    }

    /**
     * Paged history query: PAGESIZE sets the rows per call, and LASTSEQNO gives the last trade ID
     * already seen. TIME, LASTSEQNO and BEGINTIME start as empty strings, so a query that leaves
     * them unset sends them empty rather than null.
     */
    public static class NewHistoryParameter extends TradeParameter {
        /**
         * 刷新用的时间，可为空
         */
        @SerializedName("TIME")
        public String time = "";

        /**
         * 一次查询条数
         */
        @SerializedName("PAGESIZE")
        public String pageSize;

        /**
         * 最后一笔成交的ID
         */
        @SerializedName("LASTSEQNO")
        public String lastSeqno = "";

        /**
         * 开始时间 yyyy-MM-dd
         */
        @SerializedName("BEGINDATE")
        public Date beginDate;

        /**
         * 截止时间 yyyy-MM-dd
         */
        @SerializedName("DATE")
        public Date date;

        /**
         * 开始时间 HHmmss
         */
        @SerializedName("BEGINTIME")
        public String beginTime = "";
    }

    /**
     * Sends TOKEN, TRADERID and CUSTTRADEID from its parents, plus BANKID and NCUSTMONEYPWD.
     */
    public static class ModifyFundPasswordParameter extends BankFundParameter {

        /**
         * BANKID		Decimal	2	银行编号
         * NCustMoneyPwd	string	9	新资金密码
         * TRADERID		int	64	交易员
         */
        @SerializedName("BANKID")
        public String bankId;

        /**
         * NCustMoneyPwd	string	9	新资金密码
         */
        @SerializedName("NCUSTMONEYPWD")
        public String ncustMoneyPwd;

    }

    /**
     * STATE selects the direction and must be set, since its default of 0 is neither 1 nor 2. OS
     * defaults to 2, the Android value in its field note. CHANGEMONEY is a string, not a number.
     */
    public static class OutInFundParameter extends BankFundParameter {
        /**
         * BANKID		Decimal	2	银行编号
         * CHANGEMONEY		String			入金金额
         * TRADERID		int	64	交易员
         * RETURNURL		string			除了常规参数后的参数
         * OS			Decimal	4	系统终端1.winMobile 2.Android 3.IOS 4.HTML5
         * STATE		int	4	出入金标识 2：出金 1：入金
         */
        @SerializedName("BANKID")
        public String bankId;

        /**
         * CHANGEMONEY		String			入金金额
         */
        @SerializedName("CHANGEMONEY")
        public String changeMoney;

        /**
         * RETURNURL		string			除了常规参数后的参数
         */
        @SerializedName("RETURNURL")
        public String returnUrl;

        /**
         * OS			Decimal	4	系统终端1.winMobile 2.Android 3.IOS 4.HTML5
         */
        @SerializedName("OS")
        public int os = 2;

        /**
         * STATE		int	4	出入金标识 2：出金 1：入金
         */
        @SerializedName("STATE")
        public int state;
    }

    /**
     * Sends BANKID, MONEYTYPE, MONEYSTY, MEMO and BUSINTYPE on top of TOKEN, TRADERID and
     * CUSTTRADEID.
     */
    public static class MarketFundParameter extends BankFundParameter {
        /**
         * BANKID		Decimal	2	银行编号
         * MONEYTYPE	Decimal	1	币种
         * MONEYSTY		Decimal	1	钞汇类型
         * MEMO			string	256	入金备注
         * TRADERID		int	64	交易员
         * BUSINTYPE	Decimal	2	业务类型 1：银商转帐，2：管理员手工入金
         */

        @SerializedName("BANKID")
        public String bankId;

        /**
         * MONEYTYPE	Decimal	1	币种
         */
        @SerializedName("MONEYTYPE")
        public int moneyType;

        /**
         * MONEYSTY		Decimal	1	钞汇类型
         */
        @SerializedName("MONEYSTY")
        public int moneysType;

        /**
         * MEMO			string	256	入金备注
         */
        @SerializedName("MEMO")
        public String memo;

        /**
         * BUSINTYPE	Decimal	2	业务类型 1：银商转帐，2：管理员手工入金
         */
        @SerializedName("BUSINTYPE")
        public int businType;
    }

    /**
     * Extends TradeParameter rather than BankFundParameter, so it sends no CUSTTRADEID.
     */
    public static class IsNeedPasswordParameter extends TradeParameter {
        @SerializedName("BANKID")
        public String bankId;

        @SerializedName("IOTYPE")
        public String ioType;
    }

    /**
     * Sends only TOKEN and TRADEPASS, with no TRADERID.
     */
    public static class TradePwdParameter extends Parameter {
        @SerializedName("TRADEPASS")
        public String tradePwd;
    }

    /**
     * Declares its own TRADERID instead of extending TradeParameter; its JSON keys match a
     * TradeParameter with IPADDRESS added.
     */
    public static class VarifCodeParameter extends Parameter {

        @SerializedName("TRADERID")
        public String traderId;

        @SerializedName("IPADDRESS")
        public String ipAddress;
    }

    /**
     * VERIFCODE	string			短信验证码
     * NEWPWD		string			新密码
     * TRADERID		int	64	交易员ID
     * IPADDRESS	string			IP地址
     */
    public static class ResetPasswordParameter extends Parameter {
        /**
         * VERIFCODE	string			短信验证码
         */
        @SerializedName("VERIFCODE")
        public String verifCode;

        /**
         * NEWPWD		string			新密码
         */
        @SerializedName("NEWPWD")
        public String newPWD;

        /**
         * TRADERID		int	64	交易员ID
         */
        @SerializedName("TRADERID")
        public String traderId;

        /**
         * IPADDRESS	string			IP地址
         */
        @SerializedName("IPADDRESS")
        public String ipAddress;
    }

    /**
     * Withdrawal request. ORDERMONEY is a double, unlike the string CHANGEMONEY in
     * OutInFundParameter, and no TRADERID is sent.
     */
    public static class ExtractCashParameter extends Parameter {

        /**
         * 提现金额
         */
        @SerializedName("ORDERMONEY")
        public double orderMoney;
        /**
         * 请求号
         */
        @SerializedName("CUSTTRADEID")
        public String custTradeId;


        /**
         * IP地址
         */
        @SerializedName("REQIP")
        public String reqIp;
    }

    /**
     * Same keys as ExtractCashParameter, minus ORDERMONEY.
     */
    public static class ExtractCashBalanceParameter extends Parameter {

        /**
         * 请求号
         */
        @SerializedName("CUSTTRADEID")
        public String custTradeId;


        /**
         * IP地址
         */
        @SerializedName("REQIP")
        public String reqIp;
    }

    /**
     * QUERYDATE is a preformatted string, not a Date, so the caller must format it before sending.
     */
    public static class ExtractCashDetailParameter extends Parameter {


        /**
         * 查询开始日期   yyyyMMdd
         */
        @SerializedName("QUERYDATE")
        public String queryDate;

        /**
         * 请求号
         */
        @SerializedName("CUSTTRADEID")
        public String custTradeId;

        /**
         * IP地址
         */
        @SerializedName("REQIP")
        public String reqIp;
    }

    /**
     * Sends BANKID, MONEYTYPE and CUSTBANKACCTNO together with the inherited TOKEN, TRADERID and
     * CUSTTRADEID.
     */
    public static class TransferAccountDetailParameter extends BankFundParameter {
        /**
         * BANKID		Decimal	2	银行编号
         * MONEYTYPE	Decimal	1	币别
         * CUSTBANKACCTNO
         */
        @SerializedName("BANKID")
        public String bankId;

        /**
         * MONEYTYPE		Decimal	1	币别 1:人民币
         */
        @SerializedName("MONEYTYPE")
        public int moneyType;

        /**
         * 客户银行账号
         */
        @SerializedName("CUSTBANKACCTNO")
        public String custBankAcctNo;
    }

    /**
     * Parent of the four bank fund requests above; declaring it last is fine for nested classes in
     * Java. Adds CUSTTRADEID on top of the TRADERID from TradeParameter.
     */
    public static class BankFundParameter extends TradeParameter {
        /**
         * CUSTTRADEID	string	64	请求ID
         */
        @SerializedName("CUSTTRADEID")
        public String custTradeId;
    }
}
