/*
 * Mutable holder for the logged-in user: the platform ids openPlatformId and unionId, driverId,
 * and the profile fields sex, language, city, province, country and headimgurl. Each field has a
 * plain getter and setter. Nothing is checked on the way in.
 */
package com.nordevia.model;

/**
 * 本地保存的登录用户（UserSPManager.saveLogin / getCurrentUser）
 */
public class UserModel {
    private String openPlatformId;
    private String sex;
    private String language;
    private String city;
    private String province;
    private String country;
    private String headimgurl;
    private String unionId;
    private String driverId;

    public String getOpenPlatformId() {
        return openPlatformId;
    }

    /**
     * Setters store whatever they are given, including null, with no validation.
     */
    public void setOpenPlatformId(String openPlatformId) {
        this.openPlatformId = openPlatformId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }
}
