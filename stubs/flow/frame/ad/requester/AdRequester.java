// Stand-in for the flow.frame ad framework, written from its callers.
package flow.frame.ad.requester;

/**
 * One ad place. The stand-in's loading and showing live in com.admodule.ad.commerce.AdManager.
 */
public class AdRequester {

    /** Ad events; callers override the ones they need. */
    public interface Listener {
        default void onAdLoaded(AdRequester requester, AdResult result) {
        }

        default void onAdCompleted(AdRequester requester) {
        }

        default void onAdClosed(AdRequester requester) {
        }
    }

    /** Drops the listener kept by a show that found no ad. */
    public void release() {
    }
}
