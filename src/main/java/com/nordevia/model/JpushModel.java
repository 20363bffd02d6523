/*
 * Holds the details of one pushed order: id, customer phone, use time, price, distance, a trip
 * code, a vehicle code, and two addresses each with coordinates. Every value is read through a
 * getter. The coordinates stay strings, so callers must parse them before doing arithmetic. Unlike
 * MyOrders, patternType and vehicleType are ints here, so compare them as numbers.
 */
package com.nordevia.model;

/**
 * 推送来的新订单（按 orderId 从 selectOrderDetail 取回的详情）
 */
public class JpushModel {
    private String orderId;
    private String customerMobile;
    //用车时间 yyyyMMddHHmmss
    private String useTime;
    private String price;
    //距离（米）
    private String discount;
    //1 接机，其他 送机
    private int patternType;
    //1 经济型 2 舒适型 3 豪华型 5 商务型
    private int vehicleType;
    /**
     * Addresses come in a duse set and an ause set, each with its own longitude and latitude
     * strings, matching the same-named fields of MyOrders.
     */
    private String duseLocationDetailAddress;
    private String duseLocationLongitude;
    private String duseLocationLatitude;
    private String auseLocationDetailAddress;
    private String auseLocationLongitude;
    private String auseLocationLatitude;

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public int getPatternType() {
        return patternType;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public String getDuseLocationDetailAddress() {
        return duseLocationDetailAddress;
    }

    public String getDuseLocationLongitude() {
        return duseLocationLongitude;
    }

    public String getDuseLocationLatitude() {
        return duseLocationLatitude;
    }

    public String getAuseLocationDetailAddress() {
        return auseLocationDetailAddress;
    }

    public String getAuseLocationLongitude() {
        return auseLocationLongitude;
    }

    public String getAuseLocationLatitude() {
        return auseLocationLatitude;
    }
}
