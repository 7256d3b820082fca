/*
 * Drives the More screen: on initView it shows the app version and the current A/B config, then
 * keeps the config display current by observing the config manager, which calls refreshAd again on
 * each change.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

import com.admodule.ad.commerce.ab.AbConfigManager;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.version.VersionInfo;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;

public class MorePresenter extends BaseMvpPresenter<MoreFragment> {

    /**
     * Stops refreshAd, which the observer itself calls, from registering another observer on every
     * refresh.
     */
    private boolean adRequested = false;

    public MorePresenter(MoreFragment moreFragment) {
        super(moreFragment);
    }

    @Override
    public void initView() {
        updateVersion();
        refreshAd();
    }

    @Override
    public void release() {

    }

    public void updateVersion() {
        VersionInfo versionInfo = new VersionInfo(view.getContext());
        view.showVersion(versionInfo.getVersion());
    }

    public void refreshAd() {
        view.showAbConfig(AbConfigManager.getInstance().getConfig());
        if (!adRequested) {
            adRequested = true;
            AbConfigManager.getInstance().observe(view, integer -> {
                refreshAd();
            });
        }
    }

}
