package com.mivivex.ziparchiver.rar7zip.contructor;

/**
 * One full-screen ad slot of the stored configuration (see DSha.getFullOb); unset fields are
 * null, and is_show is false.
 */
public class ObA {
    private String type_ads;
    private String type_net;
    private String id;
    private boolean is_show;

    public String getType_ads() {
        return type_ads;
    }

    public void setType_ads(String type_ads) {
        this.type_ads = type_ads;
    }

    public String getType_net() {
        return type_net;
    }

    public void setType_net(String type_net) {
        this.type_net = type_net;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIs_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }
}
