/*
 * Holds one open position as parsed from trade server JSON and recomputes its profit or loss
 * locally from the latest price. getBuyOrSalType infers the direction from bavgPrice.
 * calculateProfitLoss uses that direction to pick either the buy fields (bavgPrice, goodsNum) or
 * the sell fields (savgPrice, rhNumber), writing consultFlat first and then flatScale from it. The
 * object can also travel between Android components as a Parcel, which carries all sixteen fields.
 */
package com.dx168.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortevio.data.Jsonable;
import com.dx168.trade.model.e.BuyOrSalType;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 持仓
 */
public class HoldingOrder implements Jsonable, Parcelable {

    /**
     * 资金账号
     */
    @SerializedName("FIRMID")
    public String firmId;

    /**
     * id
     */
    @SerializedName("WAREID")
    public String wareId;

    /**
     * 名称
     */
    @SerializedName("SWARENAME")
    public String swareName;

    /**
     * 购买数量
     */
    @SerializedName("GOODSNUM")
    public int goodsNum;

    /**
     * 购买金额
     */
    @SerializedName("GOODSVALUE")
    public double goodsValue;

    /**
     * 融资金额
     */
    @SerializedName("RZMONEY")
    public double rzMoney;

    /**
     * 卖出数量
     */
    @SerializedName("RHNUMBER")
    public int rhNumber;

    /**
     * 卖出金额
     */
    @SerializedName("RHVALUE")
    public double rhValue;

    /**
     * 买入均价
     */
    @SerializedName("BAVGPRICE")
    public double bavgPrice;

    /**
     * 卖出均价
     */
    @SerializedName("SAVGPRICE")
    public double savgPrice;

    /**
     * 持仓盈亏
     */
    @SerializedName("CONSULTFLAT")
    public double consultFlat;

    /**
     * 持仓盈亏比例
     */
    @SerializedName("FLATSCALE")
    public double flatScale;

    /**
     * 建仓市值
     */
    @SerializedName("CONSULTMARKVAL")
    public double consultMarkVal;

    /**
     * 建仓成本
     */
    @SerializedName("CONSULTCOST")
    public double consultCost;

    /**
     * 最新价
     */
    @SerializedName("NEWPRICE")
    public double newPrice;

    /**
     * 昨日收盘价
     */
    public double prePrice;

    /**
     * 获取持仓单对应line_id: NFXG.wareId
     */
    public String getQuoteId() {
        // For example, wareId "123" gives "NFXG.123", the line_id form that
        // TradeConfig.getQuoteConfig takes as its key.
        return "NFXG." + wareId;
    }

    @Override
    public String toJson() {
        // Uses a fresh default Gson rather than TradeGsonHelper's instance, so prePrice, which has
        // no SerializedName, is written under its Java field name.
        return new Gson().toJson(this);
    }

    /**
     * 计算持仓盈亏
     */
    public void calculateProfitLoss() {
        // Sell profit is (savgPrice - newPrice) * rhNumber, e.g. (10.5 - 10.2) * 3 = 0.9. Prices
        // go through String.valueOf before BigDecimal, so 10.2 becomes exactly 10.2 rather than
        // the full binary expansion of the double.
        if (getBuyOrSalType() == BuyOrSalType.SELL) {
            this.consultFlat = new BigDecimal(String.valueOf(savgPrice))
                    .subtract(new BigDecimal(String.valueOf(newPrice)))
                    .multiply(new BigDecimal(rhNumber))
                    .doubleValue();
        } else {
            // Buy profit is (newPrice - bavgPrice) * goodsNum, e.g. (10.5 - 10.2) * 3 = 0.9.
            this.consultFlat = new BigDecimal(String.valueOf(newPrice))
                    .subtract(new BigDecimal(String.valueOf(bavgPrice)))
                    .multiply(new BigDecimal(goodsNum))
                    .doubleValue();
        }
        // The percentage of the cost, as the trade server gives FLATSCALE.
        double cost = getBuyOrSalType() == BuyOrSalType.SELL ? savgPrice * rhNumber : bavgPrice * goodsNum;
        // A zero cost, such as a buy with goodsNum 0, gives 0 instead of dividing by zero. With
        // the buy example above, the cost is 10.2 * 3 = 30.6, so 0.9 / 30.6 * 100 ≈ 2.94.
        this.flatScale = cost > 0 ? consultFlat / cost * 100 : 0;
    }


    /**
     * 判断持仓单买卖方向
     *
     * @return 买入均价不为0时为买入单, 买入均价为0时为卖出单
     */
    public BuyOrSalType getBuyOrSalType() {
        // The comparison is exact, so a negative bavgPrice also counts as BUY.
        return bavgPrice != 0 ? BuyOrSalType.BUY : BuyOrSalType.SELL;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the private Parcel constructor field for field,
        // because a Parcel carries values without names.
        dest.writeString(this.firmId);
        dest.writeString(this.wareId);
        dest.writeString(this.swareName);
        dest.writeInt(this.goodsNum);
        dest.writeDouble(this.goodsValue);
        dest.writeDouble(this.rzMoney);
        dest.writeInt(this.rhNumber);
        dest.writeDouble(this.rhValue);
        dest.writeDouble(this.bavgPrice);
        dest.writeDouble(this.savgPrice);
        dest.writeDouble(this.consultFlat);
        dest.writeDouble(this.flatScale);
        dest.writeDouble(this.consultMarkVal);
        dest.writeDouble(this.consultCost);
        dest.writeDouble(this.newPrice);
        dest.writeDouble(this.prePrice);
    }

    /**
     * An explicit no-argument constructor is needed once the Parcel constructor exists; Gson uses
     * it when present to build instances from JSON.
     */
    public HoldingOrder() {
    }

    private HoldingOrder(Parcel in) {
        this.firmId = in.readString();
        this.wareId = in.readString();
        this.swareName = in.readString();
        this.goodsNum = in.readInt();
        this.goodsValue = in.readDouble();
        this.rzMoney = in.readDouble();
        this.rhNumber = in.readInt();
        this.rhValue = in.readDouble();
        this.bavgPrice = in.readDouble();
        this.savgPrice = in.readDouble();
        this.consultFlat = in.readDouble();
        this.flatScale = in.readDouble();
        this.consultMarkVal = in.readDouble();
        this.consultCost = in.readDouble();
        this.newPrice = in.readDouble();
        this.prePrice = in.readDouble();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild HoldingOrder objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<HoldingOrder> CREATOR = new Parcelable.Creator<HoldingOrder>() {
        @Override
        public HoldingOrder createFromParcel(Parcel source) {
            return new HoldingOrder(source);
        }

        @Override
        public HoldingOrder[] newArray(int size) {
            return new HoldingOrder[size];
        }
    };
}
