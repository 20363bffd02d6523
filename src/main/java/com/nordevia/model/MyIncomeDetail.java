/*
 * One entry of the income and withdrawal history, read through getters. incomeType and orderType
 * are kept as strings, so compare them with equals against "1" or "2", not as numbers. money is
 * also text, so a negative amount arrives with its sign inside the string.
 */
package com.nordevia.model;

/**
 * 收支明细一条：incomeType "1" 订单收入（金额为负时是改派扣款），"2" 提现
 */
public class MyIncomeDetail {
    private String incomeType;
    //1 接机，其他 送机
    private String orderType;
    private String orderId;
    private String customerName;
    private String money;
    private String useTime;
    private String createTime;

    public String getIncomeType() {
        return incomeType;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getMoney() {
        return money;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
