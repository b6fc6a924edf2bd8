/*
 * Gathers fixed event-name strings as public static final constants, grouped under short section
 * comments. Every caller that refers to one constant gets the same text for that event.
 */
package com.dx168.efsmobile.utils;

public class UmengEventId {

    //升级下载
    public static final String EFS_Udapte_Download = "EFS_UPDATE_DOWNLOAD";

    //关于页面
    public static final String EFS_APP_ABOUT = "EFS_APP_ABOUT";

    //Tab
    public static final String EFS_Tab_Main = "EFS_Tab_Main";

    /**
     * Each tab constant's value is identical to its name, so the name shows the exact text the
     * constant holds.
     */
    public static final String EFS_Tab_Quotation = "EFS_Tab_Quotation";

    public static final String EFS_Tab_Trade = "EFS_Tab_Trade";

    public static final String EFS_Tab_Living = "EFS_Tab_Living";

    public static final String EFS_Tab_Mine = "EFS_Tab_Mine";

    public static final String EFS_Tab_Discovery = "EFS_Tab_Discovery";

    //Login
    public static final String EFS_Login = "EFS_Login";

    //Register
    public static final String EFS_Register_Success = "EFS_Register_Success";

    public static final String EFS_Register_Failed = "EFS_Register_Failed";

    //Main
    public static final String EFS_Main_Banner = "EFS_Main_Banner";

    public static final String EFS_Main_Register = "EFS_Main_Register";

    public static final String EFS_Main_TradePlan = "EFS_Main_TradePlan";

    /**
     * This value breaks the "EFS_" pattern and ends with an underscore. It is a leading part for
     * building a longer label rather than a complete event name.
     */
    public static final String EFS_Main_Banner_Lable = "Position_";

    //TradeRegister
    public static final String EFS_Trade_Register_Start = "EFS_Trade_Register_Start";

    //Trade
    public static final String EFS_Trade_Buy = "EFS_Trade_Buy";

    public static final String EFS_Trade_Buy_Success = "EFS_Trade_Buy_Success";

    public static final String EFS_Trade_Buy_Failed = "EFS_Trade_Buy_Failed";

    public static final String EFS_Trade_Sell = "EFS_Trade_Sell";

    /**
     * The six transfer constants sit between the buy and sell groups. Their placement has no
     * effect, because callers refer to each constant by name.
     */
    public static final String EFS_Transfer_In= "EFS_Transfer_In";

    public static final String EFS_Transfer_In_Success= "EFS_Transfer_In_Success";

    public static final String EFS_Transfer_In_Failed= "EFS_Transfer_In_Failed";

    public static final String EFS_Transfer_Out= "EFS_Transfer_Out";

    public static final String EFS_Transfer_Out_Success= "EFS_Transfer_Out_Success";

    public static final String EFS_Transfer_Out_Failed= "EFS_Transfer_Out_Failed";

    public static final String EFS_Trade_Sell_Success = "EFS_Trade_Sell_Success";

    public static final String EFS_Trade_Sell_Failed = "EFS_Trade_Sell_Failed";

    /**
     * Here the constant names are upper case but the values are mixed case,
     * "EFS_Liquidation_Success" and "EFS_Liquidation_Failed". Any comparison sees the value, not
     * the name.
     */
    public static final String EFS_LIQUIDATION_SUCCESS="EFS_Liquidation_Success";

    public static final String EFS_LIQUIDATION_FAILED="EFS_Liquidation_Failed";

    //发现页
    public static final String EFS_Discovery_FinacialCalendar = "EFS_Discovery_FinacialCalendar";

    /**
     * The discovery values match their constant names letter for letter, including the "Finacial"
     * spelling above. That spelling must be kept as is for the event text to stay the same.
     */
    public static final String EFS_Discovery_Beginners = "EFS_Discovery_Beginners";

    public static final String EFS_Discovery_ShowLive = "EFS_Discovery_ShowLive";

}
