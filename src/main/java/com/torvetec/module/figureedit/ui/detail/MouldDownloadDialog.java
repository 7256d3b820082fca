/*
 * Shows the download or preparation of a mould resource as a progress bar, then switches to a
 * pulsing "use now" button, with a banner ad and a preview image. onCreate reads the mould and the
 * timer flag from the arguments and registers the ad. Each onStart shows the ad and, while ready
 * is false, either downloads through the repository or prepares a resource already on disk.
 * Download progress arrives through the ProgressListener methods. Success goes through
 * scheduleComplete to showComplete, which sets ready and calls DownloadCallback.onReady; errors
 * show a toast and call onFailed. onStop and onDestroy undo the ad, the listener, the timer and
 * the pulse.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admodule.ad.commerce.FigureBannerAd;
import com.admodule.ad.utils.AdLog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvetec.module.common.dialog.BaseDialog;
import com.torvetec.module.common.download.listener.ProgressListener;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.common.widget.toast.ToastUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.repository.ResourceRepository;
import com.torvetec.module.figureedit.utils.HandlerUtils;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.image.glide.transform.ImageTransformation;

/**
 * <p> 资源下载
 */
public class MouldDownloadDialog extends BaseDialog implements ProgressListener {
    private TextView tipsProgress;
    private ProgressBar progressBar;
    private View bgConfig;
    private TextView tvConfig;
    private ViewGroup adContainer;
    private View bgProgress;
    private MouldBean mould;
    /**
     * When a bundle is present this default is replaced in onCreate, and Bundle.getBoolean gives
     * false if the "bool" key is absent.
     */
    private boolean showProgressTimer = true;
    private FigureBannerAd.AdEntrance adEntrance = FigureBannerAd.AdEntrance.MaskBanner;

    private DownloadCallback callback;
    private Runnable progressTask;
    private ResourceRepository repository;
    private ValueAnimator pulseAnimator;
    /**
     * Set only in showComplete. Once it is true, a later onStart neither downloads nor prepares
     * again.
     */
    private boolean ready;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        repository = ResourceRepository.getInstance(getContext());
        Bundle arguments = getArguments();
        if (arguments != null) {
            mould = arguments.getParcelable("parcelable");
            showProgressTimer = arguments.getBoolean("bool");
            // A bundle without a mould closes the dialog before the ad is registered.
            if (mould == null) {
                close();
                return;
            }
        }
        registerAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setOnKeyListener(MouldDownloadDialog::onBackKey);
        return inflater.inflate(R.layout.dialog_mould_download, container, false);
    }

    private static boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The listener hears both the down and the up event; one press is logged once, at its up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            EventTracker.track("cut_sourcedownload_back");
        }
        // Returning false leaves the key unconsumed, so the back press still cancels the dialog,
        // which onCreate made cancelable.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bgProgress = view.findViewById(R.id.bg_progress);
        tipsProgress = view.findViewById(R.id.tips_progress);
        progressBar = view.findViewById(R.id.progress_mask);
        bgConfig = view.findViewById(R.id.bg_config);
        tvConfig = view.findViewById(R.id.tv_config);
        adContainer = view.findViewById(R.id.fl_mask_ad_container);
        // Download progress uses a 0 to 10000 scale, matching the factor in onProgress, so one
        // unit is a hundredth of a percent.
        progressBar.setMax(10000);
        bgConfig.setOnClickListener(this::onMaskClick);
        ImageView preview = view.findViewById(R.id.iv_preview);
        // Makes the preview square from its measured width before the first draw.
        preview.getViewTreeObserver().addOnPreDrawListener(new SquarePreviewListener(preview));
        // Four density-independent pixels in device pixels; for example, density 2.75 gives 11.
        int radius = (int) (4 * getResources().getDisplayMetrics().density);
        // CENTER_INSIDE suits the placeholder. PreviewRequestListener switches to CENTER_CROP once
        // the real image arrives.
        preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.with(getActivity())
                .load(mould.previewUrl)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new ImageTransformation(), new RoundedCorners(radius))
                .dontAnimate()
                .placeholder(R.drawable.img_placehold)
                .listener(new PreviewRequestListener(preview))
                .into(preview);
    }

    private void onMaskClick(View v) {
        // Without a callback the click does nothing and is not tracked.
        if (null != callback) {
            callback.onClick(v);
            EventTracker.track("cut_sourcedownload_a000");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //覆盖style样式
        if (getShowsDialog()) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                //去蒙板
                lp.dimAmount = 0f;
                window.setAttributes(lp);
                //透明背景
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            dialog.setCanceledOnTouchOutside(false);
        }
        EventTracker.track("cut_sourcedownload_f000");
        showAd();
        // Runs on every start until the resource is ready; an already downloaded resource skips the
        // network and goes straight to preparing.
        if (ready) return;
        if (!ResourceRepository.isDownloaded(mould.resourceUrl)) {
            startDownload();
        } else {
            prepareResource();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideAd();
        // While stopped, no progress reaches the dialog. The next onStart registers again through
        // download while ready is still false.
        repository.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing and clearing the task stops the timed progress from reposting itself after
        // destruction.
        HandlerUtils.removeTask(progressTask);
        progressTask = null;
        if (pulseAnimator != null) pulseAnimator.cancel();
    }

    @Override
    public void onProgress(long id, long current, long total) {
        // The float factor avoids integer division. For example, current 512 of total 2048 gives
        // 0.25 × 10000 = 2500.
        final int progress = (int) (1f * current / total * 10000);
        HandlerUtils.post(() -> updateProgress(progress));
    }

    private void updateProgress(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Animated setProgress exists only from API 24 (N); older devices jump straight to the
            // value.
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onDownloadFinished(long id) {
        // Fills the bar to its 10000 maximum whatever progress was last reported, then schedules
        // completion.
        progressBar.post(this::showFullProgress);
    }

    private void showFullProgress() {
        progressBar.setProgress(10000);
        scheduleComplete();
    }

    @Override
    public void onError(long id, int error, String msg) {
        // onError posts scheduleError, which posts showError again, so the toast appears two
        // handler turns later.
        HandlerUtils.post(this::scheduleError);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    private void startDownload() {
        AdLog.debug("MouldModule", "开始下载资源 : [" + mould.id + "] [" + mould.resourceUrl + "]");
        repository.download(mould.resourceUrl, this);
    }

    private void prepareResource() {
        AdLog.debug("MouldModule", "开始准备资源 : [" + mould.id + "]");
        tipsProgress.setText(R.string.loading);
        tvConfig.setText(R.string.prepared_and_use_now);
        // With the timer, a 3-second progress runs before completion. Without it, completion is
        // scheduled at once.
        if (showProgressTimer) {
            startTimedProgress();
        } else {
            scheduleComplete();
        }
    }

    private void startTimedProgress() {
        progressBar.setProgress(0);
        // The maximum changes from 10000 to 3000, so each progress unit is one elapsed
        // millisecond.
        progressBar.setMax(3000);
        // Cancels any earlier timed task so that a repeated start never runs two timers at once.
        HandlerUtils.removeTask(progressTask);
        progressTask = new Runnable() {
            // A field initializer, so the clock starts when the Runnable is created, just before
            // its first post.
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                if (progressBar == null) return;
                long delta = System.currentTimeMillis() - startTime;
                // For example, 1200 ms elapsed sets 1200 of 3000, or 40%. The task reposts itself
                // until 3000 ms have passed, then completes.
                progressBar.setProgress(Math.min((int) delta, 3000));
                if (delta < 3000) {
                    HandlerUtils.post(this);
                } else {
                    scheduleComplete();
                }
            }
        };
        HandlerUtils.post(progressTask);
    }

    private void scheduleComplete() {
        // Posted rather than called, so the final progress value is applied before the views
        // switch.
        HandlerUtils.post(this::showComplete);
    }

    private void showComplete() {
        // Set before the callback runs, so a restart during or after the callback skips loading.
        ready = true;
        // Timer mode animates from the bar to the button. Otherwise the views switch at once and
        // the pulse starts.
        if (showProgressTimer) {
            animateToConfig();
        } else {
            showConfigView();
        }
        if (null != callback) callback.onReady();
    }

    private void scheduleError() {
        HandlerUtils.post(this::showError);
    }

    private void showError() {
        ToastUtils.show(getString(R.string.download_failed_please_retry), 2000);
        if (null != callback) callback.onFailed();
    }

    private void showConfigView() {
        bgProgress.setVisibility(View.INVISIBLE);
        tipsProgress.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        bgConfig.setVisibility(View.VISIBLE);
        tvConfig.setVisibility(View.VISIBLE);
        startPulse();
    }

    private void startPulse() {
        // Creates the animator only once, so reaching this from both the direct and the animated
        // path cannot start two pulses.
        if (null == pulseAnimator) {
            pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
            pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setInterpolator(MouldDownloadDialog::sineInterpolate);
            pulseAnimator.setDuration(1000);
            pulseAnimator.addUpdateListener(this::onPulseUpdate);
            pulseAnimator.start();
        }
    }

    private static float sineInterpolate(float input) {
        // Turns each 0 to 1 cycle into one rise and fall. Input 0 gives sin(−π/2), so 0; input
        // 0.25 gives 0.5; input 0.5 gives sin(π/2), so 1; input 1 gives 0 again.
        return (float) ((Math.sin((input * 2 - 0.5d) * Math.PI) + 1.0d) * 0.5d);
    }

    private void onPulseUpdate(ValueAnimator animation) {
        float value = Math.abs((float) animation.getAnimatedValue());
        // The scale swells from 1.0 to about 1.08 at the peak of each 1000 ms cycle, then returns.
        float scale = 1.0f + value * 0.08000004f;
        bgConfig.setScaleX(scale);
        bgConfig.setScaleY(scale);
        tvConfig.setScaleX(scale);
        tvConfig.setScaleY(scale);
    }

    /**
     * Chains the transition. The tips fade and the bar collapse run together for 150 ms. The bar's
     * end starts the 250 ms background shrink, whose end starts the 250 ms button growth, whose
     * end starts the 150 ms text fade-in, whose end starts the pulse.
     */
    private void animateToConfig() {
        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.setDuration(150);
        alphaAnimator.addUpdateListener(this::onAlphaUpdate);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tvConfig.setAlpha(0);
                tvConfig.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startPulse();
            }
        });
        final ValueAnimator configAnimator = ValueAnimator.ofFloat(0f, 1f);
        configAnimator.setDuration(250);
        configAnimator.addUpdateListener(this::onScaleUpdate);
        configAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button background begins at zero width so the following animator can grow it
                // horizontally.
                bgConfig.setScaleX(0);
                bgConfig.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvConfig.setAlpha(0);
                tvConfig.setVisibility(View.VISIBLE);
                alphaAnimator.start();
            }
        });
        final ValueAnimator progressBgAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressBgAnimator.setDuration(250);
        progressBgAnimator.addUpdateListener(this::onShrinkUpdate);
        progressBgAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bgProgress.setVisibility(View.INVISIBLE);
                configAnimator.start();
            }
        });

        // The tips animator only hides its view. The rest of the chain hangs off the bar
        // animator's end.
        ViewPropertyAnimator tipsAnimator = tipsProgress.animate().setDuration(150);
        tipsAnimator.alpha(0);
        tipsAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipsProgress.setVisibility(View.GONE);
            }
        });
        ViewPropertyAnimator barAnimator = progressBar.animate().setDuration(150);
        // Collapsing scaleY flattens the bar vertically before it is removed from layout with
        // GONE.
        barAnimator.scaleY(0);
        barAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.GONE);
                progressBgAnimator.start();
            }
        });
        tipsAnimator.start();
        barAnimator.start();
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        float value = Math.abs((float) animation.getAnimatedValue());
        tvConfig.setAlpha(value);
    }

    private void onScaleUpdate(ValueAnimator animation) {
        float value = Math.abs((float) animation.getAnimatedValue());
        bgConfig.setScaleX(value);
    }

    private void onShrinkUpdate(ValueAnimator animation) {
        float value = Math.abs((float) animation.getAnimatedValue());
        // Goes from full width at value 0 to zero width at value 1.
        bgProgress.setScaleX(1 - value);
    }

    private void registerAd() {
        FigureBannerAd.getInstance().register(adEntrance);
    }

    private void showAd() {
        // Shown on each start and hidden in onStop, so the ad follows the dialog's visibility.
        FigureBannerAd.getInstance().show(adEntrance, getActivity(), adContainer);
    }

    private void hideAd() {
        FigureBannerAd.getInstance().hide(adEntrance);
    }

    /**
     * Each method has an empty default, so an implementer overrides only the events it needs.
     */
    public interface DownloadCallback {
        default void onFailed() {
        }

        default void onClick(View v) {
        }

        default void onReady() {
        }
    }

    private class PreviewRequestListener implements RequestListener<Drawable> {
        private ImageView preview;

        PreviewRequestListener(ImageView preview) {
            this.preview = preview;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide carry out its normal failure handling on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false still lets Glide set the drawable. Only the scale type changes
            // first.
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return false;
        }
    }

    private class SquarePreviewListener implements ViewTreeObserver.OnPreDrawListener {
        private ImageView preview;

        SquarePreviewListener(ImageView preview) {
            this.preview = preview;
        }

        @Override
        public boolean onPreDraw() {
            // Removed first so the resize runs once. Returning false skips this frame so the new
            // square size is laid out before drawing.
            preview.getViewTreeObserver().removeOnPreDrawListener(this);
            ViewGroup.LayoutParams lp = preview.getLayoutParams();
            int width = preview.getMeasuredWidth();
            // Height copies the measured width, so the preview is square whatever height the
            // layout gave it.
            lp.height = lp.width = width;
            preview.setLayoutParams(lp);
            return false;
        }
    }
}
