package com.colorfulwallpaper.camera;

import android.app.Application;

import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.preunlock.PreUnlockService;
import com.torvetec.module.common.router.vip.IVipService;

import billing.BillingVipService;

/**
 * The app: registers its services with ServiceRouter.
 */
public class CameraApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        ServiceRouter.init(this);
        ServiceRouter.register(IPreUnlock.class, new PreUnlockService(this));
        ServiceRouter.register(IVipService.class, new BillingVipService());
    }
}
