package com.torvetec.module.common.widget.toast;

import android.widget.Toast;

import com.torvetec.module.common.router.ServiceRouter;

/**
 * Shows a toast on the app's context from anywhere.
 */
public class ToastUtils
{
    public static void show(String message, int durationMillis)
    {
        Toast.makeText(ServiceRouter.getContext(), message,
                durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
