package com.ixnovio.platform.ad;

/**
 * One ad of the "xpromo" list: the app it promotes and its three images (pic1 for the top
 * popup, pic2 for the centre dialog, pic3 for the bottom popup).
 */
public class AdModel {
    private int id;
    private String appid;
    private String pic1;
    private String pic2;
    private String pic3;

    public int getId() {
        return id;
    }

    public String getAppid() {
        return appid;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }
}
