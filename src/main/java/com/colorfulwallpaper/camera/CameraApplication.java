/*
 * Sets up the app's service router when the process starts. It binds the router to the application
 * and registers the implementations behind the pre-unlock and VIP interfaces. It then maps three
 * group and path pairs to the home container, figure-edit and photo-edit activities.
 */
package com.colorfulwallpaper.camera;

import android.app.Application;

import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.photoedit.PhotoEditActivity;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.preunlock.PreUnlockService;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.ui.main.FigureActivity;

import billing.BillingVipService;

/**
 * The app: registers its services and routes with ServiceRouter.
 */
public class CameraApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The router gets the application first, and every register call below comes after it.
        ServiceRouter.init(this);
        ServiceRouter.register(IPreUnlock.class, new PreUnlockService(this));
        ServiceRouter.register(IVipService.class, new BillingVipService());
        ServiceRouter.registerRoute("/main", "/containerActivity", ContainerActivity.class);
        ServiceRouter.registerRoute("/figureedit", "/figureEditActivity", FigureActivity.class);
        ServiceRouter.registerRoute("/photoedit", "/photoEditActivity", PhotoEditActivity.class);
    }
}
