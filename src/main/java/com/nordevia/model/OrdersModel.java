/*
 * Groups orders into three lists (will, complement and cancelled), each with a count string, all
 * set and read through getters and setters.
 */
package com.nordevia.model;

import java.util.List;

public class OrdersModel {
    /**
     * The counts are separate strings, and nothing here keeps them equal to the sizes of the
     * matching lists.
     */
    private String willNum;
    private String cancelNum;
    private String complementNum;
    /**
     * No list is initialized, so each getter returns null until its setter is called, and callers
     * must check before iterating.
     */
    private List<MyOrders>  willOrders;
    private List<MyOrders>  complementsoOrders;
    private List<MyOrders>  cancelOrders;

    public String getWillNum() {
        return willNum;
    }

    public void setWillNum(String willNum) {
        this.willNum = willNum;
    }

    public String getCancelNum() {
        return cancelNum;
    }

    public void setCancelNum(String cancelNum) {
        this.cancelNum = cancelNum;
    }

    public String getComplementNum() {
        return complementNum;
    }

    public void setComplementNum(String complementNum) {
        this.complementNum = complementNum;
    }

    public List<MyOrders> getWillOrders() {
        return willOrders;
    }

    public void setWillOrders(List<MyOrders> willOrders) {
        this.willOrders = willOrders;
    }

    public List<MyOrders> getComplementsoOrders() {
        return complementsoOrders;
    }

    public void setComplementsoOrders(List<MyOrders> complementsoOrders) {
        this.complementsoOrders = complementsoOrders;
    }

    public List<MyOrders> getCancelOrders() {
        return cancelOrders;
    }

    public void setCancelOrders(List<MyOrders> cancelOrders) {
        this.cancelOrders = cancelOrders;
    }
}
