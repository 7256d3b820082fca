/*
 * Shows a full-screen transparent overlay that masks the host activity except for one tagged view
 * and invites the user to tap it. onCreate reads the guide type, margin rect and animation point
 * from the arguments, and onAttach keeps a weak reference to the activity. After the first layout
 * following onResume, scheduleTargetSearch waits 300 ms, collects the views in the activity's
 * decor view tagged with R.id.id_click_guild, and hands them to highlightTarget. highlightTarget
 * picks the view matching the type and passes its position to the mask. A tap on the mask stores
 * whether it landed in the hole in confirmed and closes; onCancel reports a confirm or cancel
 * event depending on that flag.
 */
package com.hd.wallpaper.backgrounds.guild.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.admodule.ad.utils.AdLog;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.util.GuideTypeNames;
import com.hd.wallpaper.backgrounds.guild.view.ClickGuildView;
import com.torvetec.module.common.dialog.BaseDialog;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClickGuideDialog extends BaseDialog {
    /**
     * Set only by setConfirmed from the mask's click listener; onCancel reads it to choose between
     * the confirm and cancel events.
     */
    public boolean confirmed = false;
    /**
     * Types 1 to 3 select a preview resource and tip in highlightTarget, while 4 and -1 make it
     * return without highlighting. The value is also mapped by GuideTypeNames.getStatisticId for
     * every tracked event.
     */
    public int guildType = -1;

    private ClickGuildView guildView;

    /**
     * Both come from the arguments and are forwarded unchanged to setMaskView, null included.
     */
    private Rect marginRect;
    private Point animPoint;

    /**
     * Weak so the dialog does not hold the activity alive; it is set only for a FragmentActivity
     * context, and the search task falls back to getActivity() otherwise.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, guildType stays -1 and highlightTarget draws nothing. marginRect and
        // animPoint may stay null and are passed to setMaskView as they are.
        Bundle args = getArguments();
        if (args != null) {
            guildType = args.getInt("GuildType");
            marginRect = args.getParcelable("MarginRect");
            animPoint = args.getParcelable("AnimalPoint");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activityRef = new WeakReference<>((FragmentActivity) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated, and sized to fill its parent so its screen origin is
        // the overlay's origin.
        guildView = new ClickGuildView(inflater.getContext());
        guildView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener passes whether the tap was inside the highlighted hole.
        guildView.setOnClickMaskListener(this::setConfirmed);
        return guildView;
    }

    private void setConfirmed(boolean inHole) {
        confirmed = inHole;
        close();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records that the guide was shown, keyed by the type's statistic id.
        EventTracker.track("main_funcclickguide_f000", GuideTypeNames.getStatisticId(guildType));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window changes apply only when shown as a dialog, since getDialog() has a window only
        // then.
        if (getShowsDialog()) {
            Window window = getDialog().getWindow();

            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // No dim and a transparent background, so the activity underneath stays visible
                // through the overlay.
                params.dimAmount = 0f;
                window.setAttributes(params);
                window.setBackgroundDrawableResource(android.R.color.transparent);

                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Clearing the decor padding lets the guide view cover the whole window.
                window.getDecorView().setPadding(0, 0, 0, 0);
            }

            // Touches outside must not close the guide; only the mask listener ends it.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits for guildView to be laid out so the screen positions read in highlightTarget are
        // real. The listener removes itself on its first call, so each onResume triggers one
        // search.
        guildView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                guildView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scheduleTargetSearch();
            }
        });
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        int eventID = GuideTypeNames.getStatisticId(guildType);
        if (confirmed) {
            EventTracker.track("main_funcclickguide_a000", eventID);
        } else {
            EventTracker.track("main_funcclickguide_cancel", eventID);
        }
    }

    private void scheduleTargetSearch() {
        Runnable findTask = new Runnable() {
            // Up to three reposts 200 ms apart, so at most four attempts before giving up. Giving
            // up only logs and leaves the dialog open.
            private int retry = 3;

            public void run() {
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity == null) {
                    activity = getActivity();
                }

                if (activity == null) {
                    // 重试
                    if (retry > 0) {
                        --retry;
                        guildView.postDelayed(this, 200L);
                    } else {
                        AdLog.error("Guild", " 点击引导 : 无法获取引导对应的窗口");
                    }

                    return;
                }

                ArrayList<View> taggedViews = new ArrayList<>();

                Window window = activity.getWindow();
                if (window != null) {
                    View rootView = window.getDecorView();
                    // The decor view is treated as a ViewGroup to start the recursive tag search.
                    collectTaggedViews((ViewGroup) rootView, taggedViews);
                }

                // No tagged view anywhere in the window: logs an error and closes the guide.
                if (taggedViews.isEmpty()) {
                    AdLog.error("Guild", " 点击引导 : 无法查找到对应控件在屏幕上的位置");
                    close();
                } else {
                    highlightTarget(taggedViews);
                }
            }
        };

        // The first attempt runs 300 ms after layout.
        guildView.postDelayed(findTask, 300L);
    }

    private void highlightTarget(ArrayList<View> taggedViews) {
        if (guildType == -1) {
            return;
        }

        // A type other than 1 to 4 leaves both at 0.
        int previewRes = 0;
        int stringRes = 0;
        switch (guildType) {
            case 1:
                previewRes = R.mipmap.gif_home_old_banner;
                stringRes = R.string.tips_function_old;
                break;
            case 2:
                previewRes = R.mipmap.gif_home_cartoon;
                stringRes = R.string.tips_function_filter;
                break;
            case 3:
                previewRes = R.mipmap.gif_home_figure;
                stringRes = R.string.tips_function_figure;
                break;
            case 4:
                return;
        }

        View target = null;

        for (View view : taggedViews) {
            // Each tag must be an Integer. A view matches when its tag equals the preview resource
            // id or the type number itself. For example, type 2 matches a view tagged 2 or
            // R.mipmap.gif_home_cartoon. The first match in collection order wins.
            int tag = (int) view.getTag(R.id.id_click_guild);
            if (tag == previewRes || tag == guildType) {
                target = view;
                break;
            }
        }

        // Tagged views exist but none matches this type: logs and closes.
        if (target == null) {
            AdLog.error("Guild", " 点击引导 : 无法在控件列表中找到目标控件");
            close();
            return;
        }

        AdLog.info("Guild", " 点击引导 : 成功找到目标控件");

        guildView.setMaskTips(guildView.getResources().getString(stringRes));

        Point targetPoint = new Point();
        int[] targetPos = new int[2];
        target.getLocationOnScreen(targetPos);
        targetPoint.x = targetPos[0];
        targetPoint.y = targetPos[1];

        // Converts the target's screen position into guildView coordinates. For example, a target
        // at (40, 300) on screen with guildView at (0, 72) gives (40, 228).
        int[] parentPos = new int[2];
        guildView.getLocationOnScreen(parentPos);
        targetPoint.x -= parentPos[0];
        targetPoint.y -= parentPos[1];

        // The last argument is 10 dp converted to pixels.
        guildView.setMaskView(targetPoint.x, targetPoint.y, target.getWidth(), target.getHeight(), marginRect, animPoint,
                DisplayUtil.dpToPx(10.0F));

        Context context = guildView.getContext();

        ImageView imageView = new ImageView(context);
        // The click animation is loaded as an animated WebP with center crop applied to its
        // frames.
        ImageLoader.with(context)
                .load(R.mipmap.anim_click)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CenterCrop()))
                .into(imageView);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 120 dp in pixels, truncated after subtracting 0.5. For example, density 3 gives 359.5,
        // which becomes 359.
        int size = (int) (metrics.density * 120F - 0.5F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        guildView.setClickAnimImage(imageView, params);
    }

    /**
     * Depth-first walk in child order. A tagged view is added and its own children are not
     * searched; untagged ViewGroups are descended into.
     */
    private void collectTaggedViews(ViewGroup viewGroup, ArrayList<View> taggedViews) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = viewGroup.getChildAt(i);

            Object tag = view.getTag(R.id.id_click_guild);
            if (tag != null) {
                taggedViews.add(view);
            } else if (view instanceof ViewGroup) {
                collectTaggedViews((ViewGroup) view, taggedViews);
            }
        }
    }
}
