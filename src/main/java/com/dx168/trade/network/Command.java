/*
 * Maps each trading-server request, reply and push notification to the numeric command code
 * carried in a packet header. Callers put getId() into a header when building packets, and use
 * fromId to turn a received code back into a constant, for example when logging.
 */
package com.dx168.trade.network;

public enum Command {
    MODIFY_BANK_INFO(20001), QUERY_BANK_INFOS(20010), QUERY_BANK_IDS(20002), LOGIN(20000), MODIFY_PASSWORD(11032),
    LOGIN_AGAIN(9999), HEART_HEAT(3101), //心跳
    QUERY_HISTORY_COMMIT_ORDERS(11005), QUERY_HISTORY_DELEGATE_ORDERS(11012),//查询历史成交、委托
    ACTION_STOP_PROFIT_LOSS_ORDER(11016), ACTION_STOP_PROFIT_LOSS_CANCEL(11017),//止盈止损下单、撤单
    ACTION_CONDITION_ORDER(11018), ACTION_CONDITION_CANCEL(11019),//条件单下单、撤单
    QUERY_STOP_PROFIT_LOSS_ORDERS(11020), QUERY_CONDITION_ORDERS(11021),//查询持仓的止盈止损单、挂单的条件单
    QUERY_TRADE_PROCEDURE_FEE(20022),//查询划转手续费
    QUERY_NO_COMMIT_ORDERS(11002), QUERY_COMMIT_ORDERS(11003), QUERY_CANCEL_ORDERS(11006), QUERY_HOLDING_ORDERS(11007),//查询
    QUERY_FUND(11008),//查询资金
    QUERY_DELEGATE(11011),
    ACTION_LIMIT_DELEGATE_ORDER(11013), ACTION_MARKET_DELEGATE_ORDER(11014), ACTION_DELEGATE_CANCEL(11015),//下单/撤单
    SIGN_SECURE_PROTOCOL(11029), NOTIFICATION_DELEGATE_FEEDBACK(30001), NOTIFICATION_COMMIT_FEEDBACK(30002),
    NOTIFICATION_SIGN_FEEDBACK(30003),//协议签署
    QUERY_STATUS(41001), QUERY_CONFIG(41004),//查询当前市场状态、查询交易机配置
    NOTIFICATION_STATUS_CHANGED(40001),//市场状态通知
    CLIENT_LOGIN_FUND_MANAGER(13001),//客户使用登录密码登录资金管理系统
    TRADE_BANK_TRANSFER_FUND_DETAIL(13002),//查询转账流水
    MODIFY_FUNC_PASSWORD(13003),//修改资金密码
    BAND_TO_MARKET_IN_GOLD(13004),//从银行转到交易市场金额
    MARKET_TO_BANK_OUT_GOLD(13005),//从交易市场转到银行金额
    QUERY_BANK_FUND_BALANCE(13006),//查询银行余额
    QUERY_MARKET_FUND(13007),//查询交易市场金额
    QUERY_IS_NEED_PASSWORD(13008),//查询用户转账是否需要输入密码
    VERIFY_ACCOUNT_PWD(50001),  // 验证交易密码
    SAVE_ACCOUNT_PWD(50002),  // 保存交易密码
    QUERY_HISTORY_COMMIT_ORDERS_NEW(50003),//历史成交
    QUERY_HISTORY_DELEGATE_ORDERS_NEW(50004),//历史委托
    GET_VARIF_CODE(11052), //获取验证码
    RESET_PASSWORD(11053),  //重置密码
    EXTRACT_CASH(13011),//用户提现
    QUERY_EXTRACT_CASH_BALANCE(13012),//提现时查询金额
    QUERY_EXTRACT_CASH_DETAIL(13013);//提现详情

    /**
     * The wire code. Each constant's value is distinct, so fromId can find at most one match.
     */
    private int id;

    Command(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals id, so 11008
     * gives QUERY_FUND. A code with no constant gives null, so callers must check before calling
     * name().
     */
    public static Command fromId(int id) {
        for (Command command : Command.values()) {
            if (command.getId() == id) {
                return command;
            }
        }
        return null;
    }
}
