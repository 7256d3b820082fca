package com.torvetec.module.common.base.model.bean;

/**
 * One content entry of a module (JSON, read with Gson).
 */
public class ContentBean {
    private ContentInfoBean contentInfo;

    public ContentInfoBean getContentInfo() {
        return contentInfo;
    }
}
