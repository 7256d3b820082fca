// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce;

/** The SDK's own ad display; the stand-in has nothing of its own to show. */
public final class CommerceAdHelper {

    public static void showAd() {
    }
}
