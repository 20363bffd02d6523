/*
 * Holds today's summary: an income figure and counts of booked, completed and unfinished orders,
 * all as strings.
 */
package com.nordevia.model;

public class TodayInfoModel {
    //今日收益
    private String todayIncom;
    //预约
    private String prepareOrderNum;
    //已完成
    private String completeOrderNum;
    //未完成
    private String notCompleteOrderNumber;

    /**
     * Every value here is a string, so a caller doing arithmetic must parse it and handle null
     * when nothing was set.
     */
    public String getTodayIncom() {
        return todayIncom;
    }

    public void setTodayIncom(String todayIncom) {
        this.todayIncom = todayIncom;
    }

    public String getPrepareOrderNum() {
        return prepareOrderNum;
    }

    public void setPrepareOrderNum(String prepareOrderNum) {
        this.prepareOrderNum = prepareOrderNum;
    }

    public String getCompleteOrderNum() {
        return completeOrderNum;
    }

    public void setCompleteOrderNum(String completeOrderNum) {
        this.completeOrderNum = completeOrderNum;
    }

    public String getNotCompleteOrderNumber() {
        return notCompleteOrderNumber;
    }

    public void setNotCompleteOrderNumber(String notCompleteOrderNumber) {
        this.notCompleteOrderNumber = notCompleteOrderNumber;
    }
}
