/*
 * Enumerates the buy and sell directions, each with a display label and a code that getOperation
 * looks up.
 */
package com.dx168.efsmobile.trade.menu;

public enum Operation {
    //定义枚举常量
    BUY("买入","buy"),SELL("卖出","sell");
    //枚举的成员变量
    public String desc;
    public String value;

    Operation(String desc,String value){
        this.desc = desc;
        this.value = value;
    }

    public static Operation getOperation(String value) {
        for (Operation operation : Operation.values()) {
            if (operation.value.equals(value)) {
                return operation;
            }
        }
        // Reached for unknown or null codes.
        return null;
    }
}
