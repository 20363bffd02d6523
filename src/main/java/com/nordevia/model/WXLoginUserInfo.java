/*
 * Read-only view of a driver profile parsed from server data. It covers identity and platform ids,
 * name, idcard and phone, the person image, vehicle brand, level and plate, the wallet balance,
 * open-order and message counts, and status. There are no setters, so values can only come from
 * reflective parsing.
 */
package com.nordevia.model;

/**
 * 司机资料（phoneLogin、selectDriverInfo、updateDriverInfo 返回的 data）。
 * 未注册的手机号得到 {}，所有字段为 null
 */
public class WXLoginUserInfo {
    private String driverId;
    private String unionId;
    private String openPlatformId;
    private String name;
    private String idcard;
    private String phone;
    //司机照片
    private String personImg;
    private String brand;
    private String vehicleLevel;
    private String vehiclePlateNumber;
    //钱包余额
    private String dricverIncome;
    /**
     * Counts arrive as strings, so parse them before any arithmetic. A missing count is null, not
     * 0.
     */
    private String notCompleteOrderNum;
    private String systemMsgNum;
    //"0" 待审核，"1" 正常
    private String status;

    public String getDriverId() {
        return driverId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenPlatformId() {
        return openPlatformId;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getPhone() {
        return phone;
    }

    public String getPersonImg() {
        return personImg;
    }

    public String getBrand() {
        return brand;
    }

    public String getVehicleLevel() {
        return vehicleLevel;
    }

    public String getVehiclePlateNumber() {
        return vehiclePlateNumber;
    }

    public String getDricverIncome() {
        return dricverIncome;
    }

    public String getNotCompleteOrderNum() {
        return notCompleteOrderNum;
    }

    public String getSystemMsgNum() {
        return systemMsgNum;
    }

    public String getStatus() {
        return status;
    }
}
