// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.biz;

import com.admodule.ad.bean.BaseAdBean;

/** Events of an ad loaded by a BaseAdBiz. */
public interface AdListener {

    void onAdLoaded(BaseAdBean ad);

    default void onAdClicked(Object adInfo) {
    }

    default void onAdClosed(Object adInfo) {
    }
}
