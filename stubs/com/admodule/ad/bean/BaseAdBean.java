// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.bean;

/** A loaded ad. */
public class BaseAdBean {
}
