package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 资金信息
 */
public class Fund extends Result {

    /**
     * 资金账号
     */
    @SerializedName("FIRMID")
    public String firmId;

    /**
     * 日期
     */
    @SerializedName("FDATE")
    public Date fdate;

    /**
     * 余额
     */
    @SerializedName("BALANCEMONEY")
    public double balanceMoney;

    /**
     * 可用余额
     */
    @SerializedName("ENABLEMONEY")
    public double enableMoney;

    /**
     * 可提现金额
     */
    @SerializedName("ENABLEOUTMONEY")
    public double enableOutMoney;

    /**
     * 入金
     */
    @SerializedName("INMONEY")
    public double inMoney;

    /**
     * 出金
     */
    @SerializedName("OUTMONEY")
    public double outMoney;

    /**
     * 冻结资金
     */
    @SerializedName("FREEZEMONEY")
    public double freezeMoney;

    /**
     * 保证金
     */
    @SerializedName("BAILMONEY")
    public double bailMoney;

    /**
     * 提货价值
     */
    @SerializedName("PICKGOODVALUE")
    public double pickGoodValue;

    /**
     * 总资产【净值+递延费】
     */
    @SerializedName("ASSETTOTALVALUE")
    public double assetTotalValue;

    /**
     * 资产净值【余额+冻结资金+持仓成本+持仓盈亏】
     */
    @SerializedName("ASSETNETVALUE")
    public double assetNetValue;

    /**
     * 可提风险率[风险率 > 设定值时，禁止提现]
     */
    @SerializedName("SAFERATE")
    public double safeRate;

    /**
     * 持仓盈亏
     */
    public double holdingProfitLoss;

    /**
     * 融资金额
     */
    @SerializedName("FINANMARKETVAL")
    public double finanMarketVal;

    /**
     * 融资费用
     */
    @SerializedName("FINANCING")
    public double financing;

    /**
     * 持仓成本
     */
    public double createHoldingCost;

}
