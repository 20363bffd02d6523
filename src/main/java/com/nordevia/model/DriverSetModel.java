/*
 * Read-only holder for the driver's order-taking window (start and end time) and the day list. All
 * three values are kept as strings.
 */
package com.nordevia.model;

/**
 * 接单设置（selectDriverConfig）：时间为 "HH:mm"，whichDay 为 "7"（每天）或 "1,3,0" 这样的星期列表（0 为周日）
 */
public class DriverSetModel {
    private String startTime;
    private String endTime;
    private String whichDay;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getWhichDay() {
        return whichDay;
    }
}
