/*
 * Holds the data for a home view: today's and tomorrow's order lists, today's income summary and a
 * system notice, passed through plain getters and setters.
 */
package com.nordevia.model;

import java.util.ArrayList;
import java.util.List;

public class HomeModel {
    /**
     * Both order lists start empty, so their getters return non-null lists unless a setter is
     * given null.
     */
    private List<MyOrders> tomorrowOrders=new ArrayList<>();//明日订单
    private List<MyOrders> todayOrders=new ArrayList<>();//今日订单
    /**
     * The income summary and the notice stay null until their setters are called.
     */
    private TodayInfoModel todayIncomes;//今日收益
    private SystemNoticeModel  systemNotice;//系统消息

    public List<MyOrders> getTomorrowOrders() {
        return tomorrowOrders;
    }

    public void setTomorrowOrders(List<MyOrders> tomorrowOrders) {
        this.tomorrowOrders = tomorrowOrders;
    }

    public List<MyOrders> getTodayOrders() {
        return todayOrders;
    }

    public void setTodayOrders(List<MyOrders> todayOrders) {
        this.todayOrders = todayOrders;
    }

    public TodayInfoModel getTodayIncomes() {
        return todayIncomes;
    }

    public void setTodayIncomes(TodayInfoModel todayIncomes) {
        this.todayIncomes = todayIncomes;
    }

    public SystemNoticeModel getSystemNotice() {
        return systemNotice;
    }

    public void setSystemNotice(SystemNoticeModel systemNotice) {
        this.systemNotice = systemNotice;
    }
}
