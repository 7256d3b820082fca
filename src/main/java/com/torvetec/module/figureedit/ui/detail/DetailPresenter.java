/*
 * Handles ads and VIP checks for the detail screen and starts its picker and editor screens.
 * initView prepares the ad manager, the bottom banner entrance and a preloaded reward ad, and
 * release undoes the banner and reward registrations. VIP users skip the ads on these paths: the
 * unlock is granted at once and image picking needs no interstitial. For other users, the unlock
 * goes through a rewarded ad, and picking waits for an interstitial to close, or happens directly
 * when none can be shown.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.admodule.ad.commerce.AdManager;
import com.admodule.ad.commerce.BaseInterstitialAd;
import com.admodule.ad.commerce.FigureBannerAd;
import com.admodule.ad.commerce.UnlockVIPFilterAd;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItemBean;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;

import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.requester.AdResult;

public class DetailPresenter extends BaseMvpPresenter<DetailActivity> {
    private BaseInterstitialAd.AdEntrance interstitialEntrance
            = BaseInterstitialAd.AdEntrance.GalleryAdFromFigureMouldDetail;
    private UnlockVIPFilterAd.AdEntrance unlockEntrance
            = UnlockVIPFilterAd.AdEntrance.UnlockFigureMould;
    private FigureBannerAd.AdEntrance bannerEntrance
            = FigureBannerAd.AdEntrance.BottomBanner;

    /**
     * Both services are looked up once, when the presenter is created.
     */
    private IVipService vipService = ServiceRouter.getService(IVipService.class);
    private IPreUnlock preUnlock = ServiceRouter.getService(IPreUnlock.class);

    public DetailPresenter(DetailActivity detailActivity) {
        super(detailActivity);
    }

    @Override
    public void initView() {
        AdManager.prepare();
        FigureBannerAd.getInstance().register(bannerEntrance);
        UnlockVIPFilterAd.preload(unlockEntrance);
    }

    @Override
    public void release() {
        FigureBannerAd.getInstance().unregister(bannerEntrance);
        UnlockVIPFilterAd.get(unlockEntrance).release();
    }

    public MouldItemBean createDetailBean(MouldBean mould) {
        // This changes the passed MouldBean itself, not a copy, so a VIP user sees the template as
        // free.
        if (vipService.isVip()) mould.vip = false;
        MouldItemBean bean = new MouldItemBean(mould);
        if (preUnlock.isPreUnlocked(3)) bean.unlock(); //先解锁一次
        return bean;
    }

    public void requestPickImage(final int requestCode) {
        if (vipService.isVip()) {
            pickImage(requestCode);
            return;
        }

        // showInterstitial reports whether an ad was displayed. If it was, picking waits for
        // onAdClosed; if not, picking happens immediately.
        boolean displayed = AdManager.getInstance().showInterstitial(view,
                interstitialEntrance, new AdRequester.Listener() {
                    @Override
                    public void onAdClosed(AdRequester requester) {
                        pickImage(requestCode);
                    }
                });
        if (!displayed) pickImage(requestCode);
    }

    public void openEditor(MouldBean mould, Uri imgUri,
                           boolean fromAlbum, final int requestCode) {
        EditActivity.launch(view, mould, imgUri, fromAlbum, requestCode);
        // The banner entrance is unregistered when the editor opens.
        FigureBannerAd.getInstance().unregister(bannerEntrance);
    }

    public void requestUnlock() {
        if (vipService.isVip()) {
            view.onRewardGranted();
        } else {
            showRewardAd();
        }
    }

    public void showBannerAd(ViewGroup adContainer) {
        FigureBannerAd.getInstance().show(bannerEntrance, view, adContainer);
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picker result comes back to DetailActivity.onActivityResult under the given request
        // code (499).
        intent.setType("image/*");
        view.startActivityForResult(intent, requestCode);
    }

    private void showRewardAd() {
        // Each ad result releases the entrance and calls showRewardAd again. Closing the ad grants
        // the unlock. Both are guarded against a cleared view.
        boolean displayed = UnlockVIPFilterAd.showAd(view,
                unlockEntrance, new AdRequester.Listener() {
                    @Override
                    public void onAdLoaded(AdRequester requester, AdResult response) {
                        UnlockVIPFilterAd.get(unlockEntrance).release();
                        if (view != null) showRewardAd();
                    }

                    @Override
                    public void onAdClosed(AdRequester requester) {
                        if (view != null) view.onRewardGranted();
                        EventTracker.track("cut_vippopup_suc");
                    }
                });
        // With no ad to show, only a loading toast appears and no unlock is granted.
        if (!displayed) {
            Toast.makeText(view, R.string.reward_ad_loading, Toast.LENGTH_SHORT).show();
        }
    }
}
