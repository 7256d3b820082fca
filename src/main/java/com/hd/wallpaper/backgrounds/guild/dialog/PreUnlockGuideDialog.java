/*
 * Full-screen dialog offering to unlock a feature by watching a rewarded video ad. onCreate reads
 * the guide type and preloads the ad for the PreUnlock entrance. onViewCreated fills the title,
 * description and animated preview by type and starts an endless pulse on the unlock button.
 * onStart hides the skip link, fades it in after 2.7 s and tracks the show. The unlock button asks
 * UnlockVIPFilterAd to show the ad: completion sets confirmed and closes, while skip releases the
 * ad and closes. onCancel tracks a success event only when confirmed is true.
 */
package com.hd.wallpaper.backgrounds.guild.dialog;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admodule.ad.commerce.UnlockVIPFilterAd;
import com.bumptech.glide.Glide;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.util.GuideTypeNames;
import com.torvetec.module.common.dialog.BaseDialog;
import com.torvetec.module.common.statistics.EventTracker;

import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.requester.AdResult;

public class PreUnlockGuideDialog extends BaseDialog {
    /**
     * True only after the ad reports completion; onCancel uses it to decide whether to track
     * success.
     */
    public boolean confirmed = false;
    /**
     * Types 1 to 3 choose the title, description and preview; any other value leaves those
     * resource ids at 0.
     */
    public int guildType = -1;

    private TextView cancelView;
    private ValueAnimator animator;

    /**
     * The same entrance is used for preload, showAd, get and release, so every call refers to the
     * same ad slot.
     */
    private UnlockVIPFilterAd.AdEntrance adEntrance = UnlockVIPFilterAd.AdEntrance.PreUnlock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            guildType = args.getInt("GuildType");
        }

        // Preloading here gives the ad time to load before the user taps unlock.
        UnlockVIPFilterAd.preload(adEntrance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning true for the back key consumes it, so back does not dismiss this
        // dialog.
        getDialog().setOnKeyListener(PreUnlockGuideDialog::isBackKey);

        return inflater.inflate(R.layout.dialog_pre_guild, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView titleView = view.findViewById(R.id.iv_title);
        TextView descView = view.findViewById(R.id.tv_description);
        ImageView demoView = view.findViewById(R.id.iv_preview);

        int titleRes = 0;
        int descRes = 0;
        int previewRes = 0;

        switch (guildType) {
            case 1:
                previewRes = R.mipmap.gif_home_old_banner;
                titleRes = R.mipmap.ic_guide_title_old;
                descRes = R.string.description_old;
                break;
            case 2:
                previewRes = R.mipmap.gif_home_cartoon;
                titleRes = R.mipmap.ic_guide_title_filter;
                descRes = R.string.description_filter;
                break;

            case 3:
                previewRes = R.mipmap.gif_home_figure;
                titleRes = R.mipmap.ic_guide_title_cutout;
                descRes = R.string.description_figure;
                break;
        }

        titleView.setImageResource(titleRes);
        descView.setText(descRes);

        // The preview is decoded as a GIF and center-cropped, with a placeholder shown until it
        // loads.
        Glide.with(demoView.getContext())
                .asGif()
                .load(previewRes)
                .placeholder(R.mipmap.wallpaper_placehold)
                .centerCrop()
                .into(demoView);

        Button button = view.findViewById(R.id.btn_config);
        button.setText(R.string.unlock_with_video_right_now);
        button.setOnClickListener(this::onUnlockClick);

        // Runs 0 to 2 over 2000 ms, so one unit equals one second. pulseButton acts only on 0 to
        // 0.3, meaning the button pulses during the first 300 ms of each two-second cycle.
        animator = ValueAnimator.ofFloat(0F, 2F);
        animator.addUpdateListener(animation -> pulseButton(button, animation));
        animator.setDuration(2000L);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this::onSkipClick);
    }

    private void onUnlockClick(View view) {
        requestUnlockAd();
        EventTracker.track("main_videoguide_a000", GuideTypeNames.getStatisticId(guildType));
    }

    // Short scale pulse in the first 0.3 of each 0..2 cycle
    private static void pulseButton(Button button, ValueAnimator animation) {
        // Scale rises linearly to 1.06 at 0.15, then falls back to 1 at 0.3. For example, 0.075
        // gives 1.03, 0.15 gives 1.06, 0.225 gives 1.03, and 0.3 gives 1.0.
        float v = (float) animation.getAnimatedValue();

        float scale = 1F;
        if (v > 0F && v <= 0.15) {
            scale += (v / 0.15) * 0.06;
        } else if (v > 0.15 && v <= 0.3) {
            scale += ((0.15 - (v - 0.15)) / 0.15) * 0.06;
        }

        button.setScaleX(scale);
        button.setScaleY(scale);
    }

    private void onSkipClick(View view) {
        // Releases the preloaded ad for this entrance, since the user declined it.
        UnlockVIPFilterAd.get(adEntrance).release();
        confirmed = false;
        close();
        EventTracker.track("main_videoguide_close", GuideTypeNames.getStatisticId(guildType));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getShowsDialog()) {
            Window window = getDialog().getWindow();

            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0f;
                window.setAttributes(params);
                window.setBackgroundDrawableResource(android.R.color.transparent);

                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }

            getDialog().setCanceledOnTouchOutside(false);
        }

        // Hidden on every start, then revealed 2700 ms later, so skipping is offered only after
        // the unlock offer has been seen.
        cancelView.setVisibility(View.GONE);
        cancelView.postDelayed(() -> showCancelButton(), 2700L);

        int eventID = GuideTypeNames.getStatisticId(guildType);
        EventTracker.track("main_videoguide_f000", eventID);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pulse repeats endlessly, so it ends with the views it scales.
        animator.cancel();
    }

    private void showCancelButton() {
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setAlpha(0f);
        cancelView.animate().alpha(1f).setDuration(300L).start();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (confirmed) {
            int eventID = GuideTypeNames.getStatisticId(guildType);
            EventTracker.track("main_videoguide_suc", eventID);
        }
    }


    private void requestUnlockAd() {
        // showAd returns whether an ad could be shown right away. If one finishes loading later,
        // onAdLoaded releases the entrance and calls showAd again with the same listener.
        boolean adPrepared = UnlockVIPFilterAd.showAd(getActivity(), adEntrance, new AdRequester.Listener() {
            @Override
            public void onAdLoaded(AdRequester ad, AdResult result) {
                UnlockVIPFilterAd.get(adEntrance).release();
                UnlockVIPFilterAd.showAd(getActivity(), adEntrance, this);
            }

            @Override
            public void onAdCompleted(AdRequester ad) {
                UnlockVIPFilterAd.get(adEntrance).release();
                // Set before close(), so onCancel can see the completed unlock.
                confirmed = true;
                close();
            }
        });

        // No ad was ready: a short toast asks the user to wait while it downloads.
        if (!adPrepared) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(
                        activity,
                        R.string.pre_unlock_video_wait_for_download,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any other key returns false and is handled as usual.
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }
}
