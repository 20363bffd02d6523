/*
 * Holds one brand row with an id, a parent id, a name and an image URL. The constructor sets only
 * the name; the other values come through setters, and the image URL has a setter but no getter.
 */
package com.nordevia.model;

/**
 * 车辆品牌（CarBSTDao 按 Pid 查出）
 */
public class CarBrand {
    private String Id;
    private String Pid;
    private String Name;
    private String ImageURL;

    public CarBrand(String name) {
        this.Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPid() {
        return Pid;
    }

    public void setPid(String pid) {
        Pid = pid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }
}
