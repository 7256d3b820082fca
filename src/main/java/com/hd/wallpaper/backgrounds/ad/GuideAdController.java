package com.hd.wallpaper.backgrounds.ad;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * A UI-less fragment on the home activity: the unlock flow starts the gallery pick from it, and it
 * hands the result to its listener.
 */
public class GuideAdController extends Fragment {

    private static final String TAG = "GuideAdController";

    private ActivityResultListener resultListener;

    /**
     * The activity's controller; added (and committed at once) the first time.
     */
    public static GuideAdController get(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment instanceof GuideAdController) {
            return (GuideAdController) fragment;
        }
        GuideAdController controller = new GuideAdController();
        fm.beginTransaction().add(controller, TAG).commitNowAllowingStateLoss();
        return controller;
    }

    public void setResultListener(ActivityResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the results of the activities this controller started.
     */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
