// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/** Banners: a registered entrance shows a plain banner view in the given container. */
public class FigureBannerAd {

    public enum AdEntrance { BottomBanner, MaskBanner }

    static FigureBannerAd instance = new FigureBannerAd();
    private final Set<AdEntrance> registered = EnumSet.noneOf(AdEntrance.class);
    private final Map<AdEntrance, WeakReference<View>> banners = new EnumMap<>(AdEntrance.class);

    public static FigureBannerAd getInstance() {
        return instance;
    }

    public void register(AdEntrance entrance) {
        registered.add(entrance);
    }

    public void unregister(AdEntrance entrance) {
        registered.remove(entrance);
    }

    /** Replaces the entrance's banner with a new one; nothing while the entrance is not registered. */
    public void show(AdEntrance entrance, Activity activity, ViewGroup container) {
        if (!registered.contains(entrance) || container == null) return;
        hide(entrance);
        TextView banner = new TextView(container.getContext());
        banner.setText("AD");
        banner.setGravity(Gravity.CENTER);
        container.addView(banner);
        banners.put(entrance, new WeakReference<>(banner));
    }

    public void hide(AdEntrance entrance) {
        WeakReference<View> ref = banners.remove(entrance);
        View banner = ref == null ? null : ref.get();
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
