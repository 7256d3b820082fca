/*
 * Shows one template's preview and drives its unlock-then-use flow, while DetailPresenter handles
 * ads, VIP checks and the launching of other screens. The template arrives in the "parcelable"
 * extra. onCreate binds it into a MouldItemBean and the preview. The config button either opens
 * the MouldDownloadDialog for an unlocked item or asks the presenter for a rewarded unlock, which
 * comes back through onRewardGranted. Two flags matter here: detailBean.isUnlocked() says the
 * reward or VIP gate has been passed, and unlocked says the dialog has reported the template
 * ready. A click in the dialog picks an image (request 499), that image opens the editor (request
 * 500), and the editor's result code decides whether this screen finishes.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.torvetec.module.common.PreferenceHelper;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItemBean;
import com.torvetec.module.figureedit.utils.ClickThrottle;
import com.torvetec.module.figureedit.utils.HandlerUtils;
import com.torvetec.module.framework.base.mvp.BasePresenter;
import com.torvetec.module.framework.image.ImageLoader;

public class DetailActivity extends CommonActivity {
    /**
     * Time the unlock dialog was last shown. dismissDialog uses it to keep the dialog up for at
     * least 500 ms.
     */
    private long shownAt;

    private MouldBean mould;
    private MouldItemBean detailBean;
    private MouldDownloadDialog unlockDialog;
    /**
     * Set once the dialog's onReady fires. It selects the done variants of the tracking ids and
     * the prepared tip text.
     */
    private boolean unlocked = false;

    /* 用于动态加载的图片尺寸 */
    private Point screenSize = new Point();
    private RoundedCorners roundedCorners;
    private ValueAnimator pulseAnimator;

    /* 界面控件 */
    private ImageView previewImage;
    private ImageView vipMarkView;
    private TextView prepareTipView;
    private TextView tipView;
    private TextView configView;
    private ImageView clickView;
    private ViewGroup adContainer;

    /* 点击引导动画 */
    private PreferenceHelper preferences;
    /**
     * Preference key of the click hint that is still to be shown, or null once it has been seen.
     * While it is set, onStart shows the hint instead of the pulse.
     */
    private String pendingAnim;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /* 启动界面 */
    public static boolean launch(Activity activity, MouldBean bean, boolean fromAlbum, int requestCode) {
        // A null template starts nothing and returns false. fromAlbum travels in the bool extra
        // and is read back when the editor opens.
        if (bean == null) return false;
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("parcelable", bean);
        intent.putExtra("bool", fromAlbum);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_detail;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.getBackView().setOnClickListener(this::onNavClick);
    }

    private void onNavClick(View view) {
        if (!ClickThrottle.isIntervalPassed()) return;
        // Both back paths report result 11 and log the back event.
        finishWithResult(true, 11);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mould = intent.getParcelableExtra("parcelable");
        // A template without an id is rejected with a toast and result 12.
        if (mould != null && !TextUtils.isEmpty(mould.id)) {
            prepareAnimKey();
            prepareSizing();
            return;
        }
        showToast(getString(R.string.unknown_mould));
        finishWithResult(false, 12);
    }

    @Override
    public void initViews() {
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        configView = (TextView) findViewById(R.id.tv_config);
        clickView = (ImageView) findViewById(R.id.iv_click);
        vipMarkView = (ImageView) findViewById(R.id.iv_vip_mark);
        prepareTipView = (TextView) findViewById(R.id.tv_tips_prepare);
        tipView = (TextView) findViewById(R.id.tv_tips);
        adContainer = (ViewGroup) findViewById(R.id.fl_bottom_ad_container);
    }

    @Override
    public void initListeners() {
        configView.setOnClickListener(this::onConfigClick);
    }

    private void onConfigClick(View view) {
        if (!ClickThrottle.isIntervalPassed()) return;
        // The first tap marks the hint as seen in preferences, so later openings of templates with
        // the same vip flag show the pulse instead.
        if (pendingAnim != null) {
            preferences.putBoolean(pendingAnim, true);
            pendingAnim = null;
            hideClickAnim();
        }

        // An unlocked bean goes straight to the dialog. A locked one asks the presenter, which
        // grants the unlock at once for VIP users and otherwise shows a rewarded ad.
        if (detailBean.isUnlocked()) {
            showUnlockDialog();
        } else {
            ((DetailPresenter) presenter).requestUnlock();
        }

        String trackingId = unlocked ? "cut_detaildone_a000" : "cut_detail_a000";
        EventTracker.track(trackingId);
    }

    public DetailPresenter newPresenter() {
        return new DetailPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initData rejected the template and called finish, binding is skipped. bindDetail
        // needs mould, the views and the presenter to be set already.
        if (isFinishing()) return;
        bindDetail();
        HandlerUtils.runWhenStarted(this, this::trackDetailShown);
    }

    private void trackDetailShown() {
        String trackingId = unlocked ? "cut_detaildone_f000" : "cut_detail_f000";
        EventTracker.track(trackingId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playIdleAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the dialog at once, without the minimum display time.
        dismissDialog(false);
        // The pulse stops while the screen is hidden; onStart starts a new one.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 499 is the image picker result. A cancelled pick or empty data does nothing.
        if (requestCode == 499) {
            if (resultCode != RESULT_OK || data == null) return;
            Uri imgUri = data.getData();
            if (imgUri == null) return;
            boolean fromAlbum = getIntent().getBooleanExtra("bool", false);
            // 用选中的图片打开编辑页面
            ((DetailPresenter) presenter).openEditor(detailBean.mould, imgUri, fromAlbum, 500);
        } else if (requestCode == 500) {
            // Editor results 10 and 11 are passed on as this screen's result and close it. Result
            // 12 only shows a failure toast and keeps the screen open. Any other code is ignored.
            switch (resultCode) {
                case 10:
                    finishWithResult(false, 10);
                    break;
                case 11:
                    finishWithResult(false, 11);
                    break;
                case 12:
                    Toast.makeText(this, R.string.figure_progress_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the title-bar back, but without the click throttle.
        finishWithResult(true, 11);
    }

    public void onRewardGranted() {
        // The bean is unlocked first so that refreshUnlockState hides the lock marks. The dialog
        // then opens 300 ms later.
        detailBean.unlock();
        refreshUnlockState();
        HandlerUtils.postDelayed(this::showUnlockDialog, 300);
    }

    private void prepareAnimKey() {
        preferences = PreferenceHelper.getInstance(this);
        // VIP and free templates keep separate seen flags, so each kind shows the hint once.
        if (mould.vip) {
            String animKey = "anim_click_figure_vip";
            if (!preferences.getBoolean(animKey, false)) pendingAnim = animKey;
        } else {
            final String animKey = "anim_click_figure";
            if (!preferences.getBoolean(animKey, false)) pendingAnim = animKey;
        }
    }

    private void prepareSizing() {
        // Built lazily, so repeated calls from initData and loadPreview create it only once. The
        // radius is 4 dp, for example 12 px on a density-3 screen.
        if (roundedCorners == null) {
            int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            roundedCorners = new RoundedCorners(radius);
        }
        if (screenSize.x == 0 || screenSize.y == 0)
            getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    private void bindDetail() {
        detailBean = ((DetailPresenter) presenter).createDetailBean(mould);
        loadPreview();
        refreshUnlockState();
        ((DetailPresenter) presenter).showBannerAd(adContainer);
    }

    private void loadPreview() {
        String previewUrl = detailBean.mould.previewUrl;
        if (previewUrl == null) return;
        prepareSizing();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 按图片比例决定两侧留白
        int margin = 0;
        // The side margin in dp is chosen by an exact match of the ratio (height over width); any
        // other ratio uses the full screen width. Example: a 1080 px wide, density-3 screen with
        // ratio 1.355 gives 72 dp = 216 px per side, a width of 1080 - 432 = 648 and a height of
        // 648 * 1.355 = 878 px.
        if (detailBean.mould.ratio == 1.355F) margin = 72;
        else if (detailBean.mould.ratio == 0.645F) margin = 24;
        else if (detailBean.mould.ratio == 1.0F) margin = 56;
        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        // 图片显示宽度尺寸，屏幕宽度 - 两侧距离 = 图片的显示宽度
        params.width = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, metrics) * 2);
        params.height = (int) (params.width * detailBean.mould.ratio);// 图片显示高度 = 显示宽度 * 比例
        previewImage.setLayoutParams(params);
        // CENTER_INSIDE keeps the placeholder from being cropped. onResourceReady switches to
        // CENTER_CROP once the real image arrives.
        previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ImageLoader.with(this)
                .load(previewUrl)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new CenterCrop(), roundedCorners).dontAnimate()
                .placeholder(R.drawable.img_placehold)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Returning false lets Glide still put the image into the view.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's normal handling.
                        return false;
                    }
                })
                .into(previewImage);
    }

    private void refreshUnlockState() {
        // The first block follows the bean's lock state, and the second lets the ready state
        // override the tips. Locked and not ready: the unlock tip and VIP mark are shown, and the
        // prepare tip is hidden by the second block. Unlocked and not ready: all three are hidden.
        // Ready: the prepared tip and the prepare tip are shown.
        if (!detailBean.isUnlocked()) {
            tipView.setText(R.string.video_to_unlock);
            tipView.setVisibility(View.VISIBLE);
            prepareTipView.setVisibility(View.VISIBLE);
            vipMarkView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
            prepareTipView.setVisibility(View.GONE);
            vipMarkView.setVisibility(View.GONE);
        }
        if (unlocked) {
            tipView.setText(R.string.prepared_and_use);
            tipView.setVisibility(View.VISIBLE);
            prepareTipView.setVisibility(View.VISIBLE);
        } else {
            prepareTipView.setVisibility(View.GONE);
        }
    }

    private void markUnlocked() {
        unlocked = true;
        // The fade runs only if the mark is visible and no view Animation is attached. The view is
        // set to GONE when the fade ends.
        if (vipMarkView.getVisibility() == View.VISIBLE
                && vipMarkView.getAnimation() == null) {
            vipMarkView.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            vipMarkView.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
        refreshUnlockState();

        EventTracker.track("cut_detaildone_f000");
    }

    private boolean isDialogShowing() {
        return unlockDialog != null && unlockDialog.isShowing();
    }

    private void showUnlockDialog() {
        // Closing any current dialog first means that a repeat call replaces it rather than
        // stacking a second one.
        dismissDialog(false);
        if (isFinishing() || isDialogShowing()) return;

        Bundle args = new Bundle();
        args.putParcelable("parcelable", detailBean.mould);
        // bool stays true until the dialog has reported ready once.
        args.putBoolean("bool", !unlocked);

        unlockDialog = new MouldDownloadDialog();
        unlockDialog.setArguments(args);
        unlockDialog.setCallback(new MouldDownloadDialog.DownloadCallback() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isIntervalPassed()) return;
                ((DetailPresenter) presenter).requestPickImage(499);
            }

            @Override
            public void onReady() {
                markUnlocked();
            }

            @Override
            public void onFailed() {
                // Failure closes the dialog, but only after it has been visible for at least 500
                // ms in total.
                dismissDialog(true);
            }
        });

        shownAt = System.currentTimeMillis();
        unlockDialog.show(this);
    }

    private void dismissDialog(boolean delay) {
        if (isDialogShowing()) {
            // This is the remaining part of the 500 ms minimum. Shown at t with a failure at t+200
            // ms gives a delta of 300, so the close runs 300 ms later. At t+700 ms the delta is
            // -200, and the close runs now.
            long delta = 500L - (System.currentTimeMillis() - shownAt);
            if (delta > 0L && delay)
                HandlerUtils.postDelayed(this::dismissDelayed, delta);
            else
                unlockDialog.close();
        }
    }

    private void dismissDelayed() {
        // Runs the check again, so a dialog that closed in the meantime is not closed twice.
        dismissDialog(false);
    }

    private void playIdleAnimation() {
        if (pendingAnim == null) startPulse();
        else showClickAnim();
    }

    private void startPulse() {
        // A running pulse is kept. onStop nulls the field, so the next onStart builds a fresh one.
        if (pulseAnimator != null) return;
        pulseAnimator = ValueAnimator.ofFloat(0, 1);
        pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(DetailActivity::sinePulse);
        pulseAnimator.setDuration(1000);
        pulseAnimator.addUpdateListener(this::onPulseUpdate);
        pulseAnimator.start();
    }

    /**
     * Eases 0..1 into one smooth rise and fall: x=0 gives 0, x=0.25 gives 0.5, x=0.5 gives 1 and
     * x=1 returns to 0. Each 1000 ms cycle therefore swells and shrinks once.
     */
    private static float sinePulse(float input) {
        // (sin((2 * x - .5) * Math.PI) + 1) / 2
        return (float) (.5 * (1 + Math.sin((input * 2.0F - .5) * Math.PI)));
    }

    private void onPulseUpdate(ValueAnimator animator) {
        // Maps 0..1 to a scale of 1 to 1.08, so at the peak the button is 8% larger.
        float scale = Math.abs((float) animator.getAnimatedValue()) * 0.08000004F + 1;
        configView.setScaleX(scale);
        configView.setScaleY(scale);
    }

    private void showClickAnim() {
        clickView.setVisibility(View.VISIBLE);
        // The hint is an animated WebP. optionalTransform center-crops its frames when it decodes
        // as a WebpDrawable.
        ImageLoader.with(clickView.getContext()).load(com.torvetec.module.common.R.drawable.anim_click)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CenterCrop())).into(clickView);
    }

    private void hideClickAnim() {
        // Removes the hint image before hiding the view.
        clickView.setImageBitmap(null);
        clickView.setVisibility(View.GONE);
    }

    /**
     * isBack logs the back event, tagged by the ready state. The result codes are 11 for back and
     * 12 for a bad template, while 10 and 11 are also forwarded from the editor.
     */
    private void finishWithResult(boolean isBack, int result) {
        if (isBack) {
            String trackingId = this.unlocked ? "cut_detaildone_back" : "cut_detail_back";
            EventTracker.track(trackingId);
        }
        setResult(result, null);
        finish();
    }
}
