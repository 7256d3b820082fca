/*
 * Builds a guide screen that lists up to four feature items, each with a button that asks the
 * presenter to unlock that feature. The caller's chosen item is listed first, and its button
 * pulses. initData turns entry ids into item types in itemIds, and initViews inflates one child of
 * itemContainer per entry in the same order, so a list index equals a child index. The presenter
 * reports success through onItemUnlocked, which restyles that item and records it in unlockedIds.
 * Close and back both go through onExitRequested, which finishes at once only when every item is
 * unlocked and otherwise asks for confirmation in a custom snackbar.
 */
package com.hd.wallpaper.backgrounds.guild;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.colorfulwallpaper.camera.R;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.framework.base.mvp.BasePresenter;

import java.util.ArrayList;

/*
 *   全部解锁指引页面
 */

public class FullUnlockGuildActivity extends CommonActivity implements GuildView {

  public static final String KEY_FIRST_ITEM = "full_unlock_first_item";
  public static final String ANIM_ENTER = "anim_enter";
  public static final String ANIM_EXIT = "anim_exit";

  private LinearLayout itemContainer;
  private View rootView;
  private Snackbar snackbar;
  private ArrayList<Integer> itemIds;
  private ArrayList<Integer> unlockedIds;
  private ValueAnimator anim;
  private int enterAnim;
  private int exitAnim;

  /**
   * Puts firstItemId (an entry id such as 1, 2, 3 or 5) first in the list. The slide-in transition
   * and the stored closing animations apply only when delayAbAnim is set and context is an
   * Activity, since overridePendingTransition needs an Activity. Otherwise neither animation extra
   * is written.
   */
  public static void start(Context context, int firstItemId, boolean delayAbAnim) {
    Intent intent = new Intent();
    intent.setClass(context, FullUnlockGuildActivity.class);
    intent.putExtra(KEY_FIRST_ITEM, firstItemId);
    if (delayAbAnim && context instanceof Activity) {
      intent.putExtra(ANIM_ENTER, R.anim.acitvity_slide_stay);
      intent.putExtra(ANIM_EXIT, R.anim.acitvity_slide_out_bottom);

      context.startActivity(intent);
      ((Activity) context).overridePendingTransition(R.anim.acitvity_slide_in_bottom, R.anim.acitvity_slide_stay);
    } else {
      context.startActivity(intent);
    }
  }

  @Override
  public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
    return INavigationBar.NavigationBarStyle.NONE;
  }

  @Override
  public void initData(Bundle params) {
    Intent intent = getIntent();
    // Reads 0 when start stored no animations, and finishWithTransition then passes 0, 0, which
    // turns off the exit animation.
    enterAnim = intent.getIntExtra(ANIM_ENTER, 0);
    exitAnim = intent.getIntExtra(ANIM_EXIT, 0);
    itemIds = new ArrayList<>();
    unlockedIds = new ArrayList<>();

    final ArrayList<Integer> ids = new ArrayList<>();
    ids.add(3);
    ids.add(2);
    ids.add(1);
    ids.add(5);
    // -1 when the extra is missing; it matches no entry, so the default order stays.
    int firstItemId = intent.getIntExtra(KEY_FIRST_ITEM, -1);
    if (ids.contains(firstItemId)) {
      // The Integer cast selects remove(Object), so the value is removed rather than the element
      // at that index. Example: firstItemId 1 turns [3, 2, 1, 5] into [1, 3, 2, 5], which the
      // switch below maps to item types [2, 3, 1, 4]; with no match the result is [3, 1, 2, 4].
      ids.remove((Integer) firstItemId);
      ids.add(0, firstItemId);
    }

    // 将入口id转换为条目类型
    for (int id : ids) {
      switch (id) {
        case 1:
          itemIds.add(2);
          break;
        case 2:
          itemIds.add(1);
          break;
        case 3:
          itemIds.add(3);
          break;
        case 5:
          itemIds.add(4);
          break;
      }
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_full_unlock;
  }

  @Override
  public void initTitleBar(TitleBar titleBar) {

  }

  @Override
  public void initViews() {
    findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
    rootView = findViewById(R.id.root_view);

    itemContainer = findViewById(R.id.container);
    View firstView = null;
    // Views are added in itemIds order, and onItemUnlocked relies on this to find an item's view
    // by its list index.
    for (Integer itemId : itemIds) {
      View view = createItemView(itemId);
      if (null == firstView) {
        firstView = view;
      }
      itemContainer.addView(view, new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // Only the first item's button pulses, and onItemUnlocked stops the pulse when index 0 is
    // unlocked.
    if (null != firstView) {
      final View ll_config = firstView.findViewById(R.id.ll_config);
      if (null != ll_config) {
        startPulse(ll_config);
      }
    }
  }

  private void onCloseClicked(View view) {
    onExitRequested();
    EventTracker.track("videoadgift_close_a000");
  }

  @Override
  public BasePresenter createPresenter() {
    return createGuildPresenter();
  }

  /**
   * The same object is both the MVP presenter and the GuildActionListener that onItemClick casts
   * presenter to.
   */
  public GuildActionListener createGuildPresenter() {
    return new FullUnlockGuildPresenter(this);
  }

  @Override
  public void initListeners() {

  }

  /**
   * guideTarget is an item type, the same value createItemView stored as the button tag and
   * onItemClick passed to the presenter. Targets not in itemIds are ignored.
   */
  @Override
  public void onItemUnlocked(int guideTarget) {
    if (itemIds.contains(guideTarget)) {
      unlockedIds.add(guideTarget);
      final int index = itemIds.indexOf(guideTarget);
      final View itemView = itemContainer.getChildAt(index);
      if (null == itemView) {
        return;
      }

      final View ll_config = itemView.findViewById(R.id.ll_config);
      if (null != ll_config) {
        ll_config.setBackgroundResource(R.drawable.bg_btn_full_unlocked);
        // Removing the listener keeps an unlocked item from sending another unlock request.
        ll_config.setOnClickListener(null);
      }
      final TextView tv_config = itemView.findViewById(R.id.tv_config);
      if (null != tv_config) {
        tv_config.setText(R.string.have_been_unlock);
        tv_config.setTextColor(Color.WHITE);
        // The cast requires tv_config's parent to supply margin layout params. The start margin is
        // cleared alongside hiding ic_config below.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv_config.getLayoutParams();
        lp.setMarginStart(0);
        tv_config.setLayoutParams(lp);
      }
      final View ic_config = itemView.findViewById(R.id.ic_config);
      if (null != ic_config) {
        ic_config.setVisibility(View.GONE);
      }

      if (index == 0) {
        stopPulse();
      }
    }
  }

  @Override
  public FragmentActivity getActivity() {
    return this;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the endless pulse animator so it stops updating the button once the screen is
    // destroyed.
    stopPulse();
  }

  @Override
  public void onBackPressed() {
    onExitRequested();
  }

  private void onItemClick(View view) {
    Object tag = view.getTag();
    // Only tags set by createItemView pass; the presenter check covers clicks that arrive before a
    // presenter exists.
    if (tag instanceof Integer && null != presenter) {
      final int guideTarget = (int) tag;
      ((GuildActionListener) presenter).onGuideAction(guideTarget);
    }
  }

  /**
   * One listener is shared by every item button. As a field initializer, it exists before
   * initViews calls createItemView.
   */
  private View.OnClickListener itemClickListener = this::onItemClick;

  private View createItemView(int itemId) {
    // Inflated without a parent; initViews supplies the layout params through addView.
    final View itemView = LayoutInflater.from(this).inflate(R.layout.item_full_unlock_guild, null);
    final ImageView iv_bg = itemView.findViewById(R.id.iv_bg);
    final ImageView iv_fg = itemView.findViewById(R.id.iv_fg);
    final View ll_config = itemView.findViewById(R.id.ll_config);
    final TextView tv_config = itemView.findViewById(R.id.tv_config);
    final View ic_config = itemView.findViewById(R.id.ic_config);
    final TextView tv_function = itemView.findViewById(R.id.tv_function);
    final View ic_function = itemView.findViewById(R.id.ic_function);

    ll_config.setOnClickListener(itemClickListener);
    ll_config.setTag(itemId);

    // Item types outside 1 to 4 keep the layout's default images and texts.
    switch (itemId) {
      case 1:
        iv_bg.setImageResource(R.mipmap.bg_full_unlock_old);
        iv_fg.setImageResource(R.mipmap.ic_full_unlock_old);
        tv_config.setTextColor(Color.parseColor("#E14EE8"));
        ic_config.setBackgroundResource(R.mipmap.ic_full_unlock_old_btn);
        tv_function.setText(R.string.function_old);
        ic_function.setBackgroundResource(R.mipmap.ic_old_small);
        break;
      case 2:
        iv_bg.setImageResource(R.mipmap.bg_full_unlock_filter);
        iv_fg.setImageResource(R.mipmap.ic_full_unlock_filter);
        tv_config.setTextColor(Color.parseColor("#FF6482"));
        ic_config.setBackgroundResource(R.mipmap.ic_full_unlock_filter_btn);
        tv_function.setText(R.string.function_filter);
        ic_function.setBackgroundResource(R.mipmap.ic_filter_small);
        break;
      case 3:
        iv_bg.setImageResource(R.mipmap.bg_full_unlock_figure);
        iv_fg.setImageResource(R.mipmap.ic_full_unlock_figure);
        tv_config.setTextColor(Color.parseColor("#FF9650"));
        ic_config.setBackgroundResource(R.mipmap.ic_full_unlock_figure_btn);
        tv_function.setText(R.string.figure);
        ic_function.setBackgroundResource(R.mipmap.ic_figure_small);
        break;
      case 4:
        iv_bg.setImageResource(R.mipmap.bg_full_unlock_wallpaper);
        iv_fg.setImageResource(R.mipmap.ic_full_unlock_wallpaper);
        tv_config.setTextColor(Color.parseColor("#3399D2"));
        ic_config.setBackgroundResource(R.mipmap.ic_full_unlock_wallpaper_btn);
        tv_function.setText(R.string.function_wallpaper);
        ic_function.setBackgroundResource(R.mipmap.ic_wallpaper_small);
        break;

    }

    return itemView;
  }

  private void startPulse(View scaleView) {
    stopPulse();
    // Each cycle animates from 0 to 1 over 1000 ms and restarts forever. stopPulse runs first so
    // that only one animator drives a view.
    anim = ValueAnimator.ofFloat(0f, 1f);
    anim.setRepeatMode(ValueAnimator.RESTART);
    anim.setRepeatCount(ValueAnimator.INFINITE);
    // Shapes each cycle into a single rise and fall: input 0 gives 0, 0.25 gives 0.5, 0.5 gives 1,
    // 0.75 gives 0.5, and 1 gives 0 again, so each restart begins where the previous cycle ended.
    anim.setInterpolator(input -> {
      double v = input * 2;
      return (float) ((Math.sin((v - 0.5) * Math.PI) + 1) * 0.5);
    });
    anim.setDuration(1000);
    anim.addUpdateListener(animation -> {
      applyPulseScale(scaleView, animation);
    });
    anim.start();
  }

  private static void applyPulseScale(View scaleView, ValueAnimator animation) {
    float value = Math.abs((float) animation.getAnimatedValue());
    // 在1倍到1.2倍之间缩放
    final float scale = value * (1.2f - 1f) + 1f;
    scaleView.setScaleX(scale);
    scaleView.setScaleY(scale);
  }

  private void stopPulse() {
    if (null != anim) {
      anim.cancel();
      anim = null;
    }
  }

  private boolean isAllUnlocked() {
    // Compares counts only: with four items, four entries in unlockedIds report everything
    // unlocked.
    return itemIds.size() == unlockedIds.size();
  }

  private void showExitSnackbar() {
    // Built on first use and then reused. The snackbar's own content is replaced by a layout with
    // confirm and cancel buttons, and its padding is removed so that layout fills it. This needs
    // rootView, which initViews sets.
    if (null == snackbar) {
      snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
      View contentView = LayoutInflater.from(this).inflate(R.layout.snackbar_full_unlock, null);
      TextView tv_config = contentView.findViewById(R.id.tv_config);
      tv_config.setOnClickListener(this::onConfirmExit);
      TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
      tv_cancel.setOnClickListener(this::onCancelExit);
      FrameLayout snackbarLayout = (FrameLayout) snackbar.getView();
      snackbarLayout.setPadding(0, 0, 0, 0);
      snackbarLayout.removeAllViews();
      snackbarLayout.addView(contentView, new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Repeated close or back presses while the snackbar is up neither show it again nor log the
    // popup event again.
    if (!snackbar.isShownOrQueued()) {
      snackbar.show();
      EventTracker.track("videoadgift_closepopup_f000");
    }
  }

  private void onConfirmExit(View view) {
    finishWithTransition();
    EventTracker.track("videoadgift_closepopup_sure");
  }

  private void onCancelExit(View view) {
    snackbar.dismiss();
    EventTracker.track("videoadgift_closepopup_cancel");
  }

  private void onExitRequested() {
    // With every item unlocked the screen closes without asking; otherwise the snackbar asks
    // first.
    if (isAllUnlocked()) {
      finishWithTransition();
    } else {
      showExitSnackbar();
    }
  }

  private void finishWithTransition() {
    // overridePendingTransition follows finish so the stored pair replaces the default closing
    // animation.
    finish();
    overridePendingTransition(enterAnim, exitAnim);
  }
}
