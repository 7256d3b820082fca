// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce;

/** The interstitial's entrances. */
public class BaseInterstitialAd {

    public enum AdEntrance {
        GalleryAdFromFigureMouldDetail, GalleryAdFromOldFace, GalleryAdFromHomeFilter, GalleryAdFromHomeBtn
    }
}
