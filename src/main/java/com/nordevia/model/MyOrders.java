/*
 * Carries one order between pages as a Parcelable. All sixteen values are strings: fields() writes
 * them as a single string array, and the Parcel constructor reads them back by fixed index. The
 * order in fields() and the indexes in the constructor must match exactly. A new field has to be
 * added in both places at the same position, or values land in the wrong fields after a page
 * change.
 */
package com.nordevia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单（服务器 selectOrderDetail、首页、我的订单中的一单）。
 * 时间为 yyyyMMddHHmmss；orderStatus 1 未开始，2~4 进行中，5 完成，6 司机取消，7 乘客取消；status 为 "0" 时乘客已取消
 */
public class MyOrders implements Parcelable {
    private String orderId;
    private String customerName;
    private String customerMobile;
    //用车时间
    private String useTime;
    //1 接机，其他 送机
    private String patternType;
    //航班号
    private String filghtNumber;
    private String price;
    //全程距离（米）
    private String discount;
    private String orderStatus;
    private String status;
    //上车地点及经纬度
    private String duseLocationDetailAddress;
    private String duseLocationLongitude;
    private String duseLocationLatitude;
    //下车地点及经纬度
    private String auseLocationDetailAddress;
    private String auseLocationLongitude;
    private String auseLocationLatitude;

    /**
     * The no-argument constructor leaves every field null. Gson in RouteActivity builds orders
     * this way and then fills the fields from JSON by name.
     */
    public MyOrders() {
    }

    /**
     * The array order defines the parcel layout: index 0 is orderId and index 15 is
     * auseLocationLatitude.
     */
    private String[] fields() {
        return new String[]{orderId, customerName, customerMobile, useTime, patternType, filghtNumber, price, discount,
                orderStatus, status, duseLocationDetailAddress, duseLocationLongitude, duseLocationLatitude,
                auseLocationDetailAddress, auseLocationLongitude, auseLocationLatitude};
    }

    protected MyOrders(Parcel in) {
        // Reads back the array written by writeToParcel. An array shorter than sixteen entries
        // would throw at the first missing index.
        String[] f = in.createStringArray();
        orderId = f[0]; customerName = f[1]; customerMobile = f[2]; useTime = f[3];
        patternType = f[4]; filghtNumber = f[5]; price = f[6]; discount = f[7];
        orderStatus = f[8]; status = f[9]; duseLocationDetailAddress = f[10]; duseLocationLongitude = f[11];
        duseLocationLatitude = f[12]; auseLocationDetailAddress = f[13]; auseLocationLongitude = f[14];
        auseLocationLatitude = f[15];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(fields());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild orders, and arrays of orders, from a
     * Parcel.
     */
    public static final Creator<MyOrders> CREATOR = new Creator<MyOrders>() {
        @Override
        public MyOrders createFromParcel(Parcel in) {
            return new MyOrders(in);
        }

        @Override
        public MyOrders[] newArray(int size) {
            return new MyOrders[size];
        }
    };

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getPatternType() {
        return patternType;
    }

    public String getFilghtNumber() {
        return filghtNumber;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getStatus() {
        return status;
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
