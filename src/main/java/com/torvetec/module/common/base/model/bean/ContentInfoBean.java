package com.torvetec.module.common.base.model.bean;

/**
 * The details of a content entry (JSON, read with Gson).
 */
public class ContentInfoBean {
    private String mapid;
    /** 0 free, any other value charged. */
    private int chargetype;
    private String icon;
    private String preview;
    private String downurl;
    private long downloadcount;

    public String getMapid() {
        return mapid;
    }

    public int getChargetype() {
        return chargetype;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreview() {
        return preview;
    }

    public String getDownurl() {
        return downurl;
    }

    public long getDownloadcount() {
        return downloadcount;
    }
}
