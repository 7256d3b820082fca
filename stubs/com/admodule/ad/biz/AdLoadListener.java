// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.biz;

/** An AdListener that also hears of failed loads. */
public interface AdLoadListener extends AdListener {

    void onAdFailed(Object error);
}
