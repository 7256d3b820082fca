package com.torvetec.module.common.base.model.remote.net;

/**
 * Module ids of the content server. Its address is the string resource content_server_url.
 */
public class NetConstants {
    /** The mould catalog: its child modules are the mould categories. */
    public static final int CATALOG_MODULE_ID = 100;
    /** The wallpaper page's module. */
    public static final int WALLPAPER_MODULE_ID = 200;
}
