/*
 * Shows catalog tabs over a two-column staggered grid of mould previews. It drives a
 * FigureCatalogPresenter and receives results through the FigureView callbacks. Loading runs
 * catalog first: onViewCreated calls loadCatalog, and the catalog result rebuilds the tabs and
 * selects the first catalog, whose moulds selectCategory then loads. Two MultiStateLayouts show
 * the catalog and content states. The loadingCatalog and loadingContent flags, cleared by every
 * callback, decide whether a check 300 ms later switches to the loading state with the refresh
 * animation.
 */
package com.torvetec.module.figureedit.ui.main;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.common.widget.toast.ToastUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.CatalogBean;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItemBean;
import com.torvetec.module.figureedit.utils.ClickThrottle;
import com.torvetec.module.figureedit.utils.HandlerUtils;
import com.torvetec.module.figureedit.view.RefreshingView;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FigureFragment extends CommonFragment implements FigureView {
    private static final int SELECTED_COLOR = Color.parseColor("#FFA700");
    private static final int UNSELECTED_COLOR = Color.parseColor("#A9A9A9");
    /**
     * Taken from the "bool" argument. It switches setupTabs, the catalog request in loadCatalog,
     * and the event name in item clicks.
     */
    private boolean hideTabs = false;
    /**
     * 顶部分类的容器
     */
    private Group tabGroup;
    /**
     * 分类加载状态
     */
    private MultiStateLayout catalogState;
    /**
     * 具体的列表加载状态
     */
    private MultiStateLayout contentState;
    /**
     * Catalogs, this can be hidden
     */
    private TabLayout tabLayout;
    /**
     * The list of mould.
     */
    private RecyclerView recyclerView;
    /**
     * Created on the first content result that has items, then reused with replaced items.
     */
    private MouldAdapter adapter;

    /**
     * Catalog whose moulds are shown. It is null until a catalog result selects one, and
     * loadContent reloads catalogs while it is null.
     */
    private CatalogBean selectedCategory;
    /**
     * Each flag is set true when its request starts and false in both the loaded and the error
     * callback. The delayed timeout checks read it to decide whether loading should still be
     * shown.
     */
    private AtomicBoolean loadingCatalog = new AtomicBoolean(false);
    private AtomicBoolean loadingContent = new AtomicBoolean(false);

    @Override
    public void readArguments(Bundle args) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getBoolean returns false for an absent key, so tabs are shown unless the host sets
            // the flag.
            hideTabs = arguments.getBoolean("bool");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_figure;
    }

    @Override
    public void initViews() {
        tabGroup = rootView.findViewById(R.id.group_tab);
        catalogState = rootView.findViewById(R.id.msl_catalog);
        contentState = rootView.findViewById(R.id.msl_content);
        tabLayout = rootView.findViewById(R.id.tab_splitter_container);
        recyclerView = rootView.findViewById(R.id.rv_content);
        // Both setup steps use the views found above, so they must run after the lookups.
        setupTabs();
        setupGrid();
    }

    @Override
    public void initListeners() {
        // Each error layout's refresh button retries only its own request. The catalog retry
        // rebuilds the tabs, while the content retry reloads the moulds of the selected catalog.
        catalogState.findViewById(R.id.layout_error)
                .findViewById(R.id.btn_refresh)
                .setOnClickListener(view -> onRetryCatalog(view));
        contentState.findViewById(R.id.layout_error)
                .findViewById(R.id.btn_refresh)
                .setOnClickListener(view -> onRetryContent(view));

        // Each layout gets its own listener instance, because the listener caches the loading and
        // error views it finds inside one layout.
        catalogState.addOnLayoutChangeListener(new LoadingPaddingListener());
        contentState.addOnLayoutChangeListener(new LoadingPaddingListener());
    }

    private void onRetryCatalog(View view) {
        loadCatalog();
    }

    private void onRetryContent(View view) {
        loadContent();
    }

    /**
     * The presenter field is cast back to FigureCatalogPresenter wherever it is used.
     */
    public FigureCatalogPresenter createPresenter() {
        return new FigureCatalogPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The user enters the module, start loading
        loadCatalog();
    }

    @Override
    public void onCatalogLoaded(List<CatalogBean> catalogs) {
        // Clearing the flag first turns any pending 300 ms timeout into a no-op.
        loadingCatalog.set(false);
        // update catalog state
        if (catalogs == null || catalogs.size() == 0) {
            // A null or empty list takes state 2. A non-empty list takes state 1 and rebuilds the
            // tabs, which also starts content loading.
            catalogState.switchState(2);
        } else {
            catalogState.switchState(1);
            populateTabs(catalogs);
        }
    }

    @Override
    public void onContentLoaded(List<MouldItemBean> mouldItemBeans) {
        loadingContent.set(false);
        // Stops the refresh animation that onContentTimeout may have started; the instanceof check
        // also skips a missing view.
        View refreshView = contentState.findViewById(R.id.rv_refresh);
        if (refreshView instanceof RefreshingView) {
            ((RefreshingView) refreshView).setRefreshAnimation(false);
        }

        // update content state
        if (mouldItemBeans == null || mouldItemBeans.size() == 0) {
            contentState.switchState(2);
        } else {
            contentState.switchState(1);
            showContent(mouldItemBeans);
        }
    }

    @Override
    public void onCatalogError(List<CatalogBean> catalogs, String message) {
        loadingCatalog.set(false);
        View refreshView = catalogState.findViewById(R.id.rv_refresh);
        if (refreshView instanceof RefreshingView) {
            ((RefreshingView) refreshView).setRefreshAnimation(false);
        }

        // On error, a non-empty fallback list still rebuilds the tabs without switching the
        // catalog state. Only a null or empty list switches to state 3. The message toast shows in
        // both cases.
        if (catalogs == null || catalogs.size() == 0) {
            catalogState.switchState(3);
        } else {
            populateTabs(catalogs);
        }

        ToastUtils.show(message, 2000);
    }

    @Override
    public void onContentError(List<MouldItemBean> mouldItemBeans, String message) {
        loadingContent.set(false);
        View refreshView = contentState.findViewById(R.id.rv_refresh);
        if (refreshView instanceof RefreshingView) {
            ((RefreshingView) refreshView).setRefreshAnimation(false);
        }

        // Here non-empty fallback items switch the content state to 1 and are shown, unlike in the
        // catalog error path.
        if (mouldItemBeans == null || mouldItemBeans.size() == 0) {
            contentState.switchState(3);
        } else {
            contentState.switchState(1);
            showContent(mouldItemBeans);
        }

        ToastUtils.show(message, 2000);
    }

    /**
     * Populate the TabLayout with <code>catalogs</code>
     */
    private void populateTabs(List<CatalogBean> catalogs) {
        // Old tabs are removed first, so repeated catalog results, such as after a retry, do not
        // append duplicates.
        tabLayout.removeAllTabs();
        // Each tab gets a quarter of the screen width; for example, a 1080 px wide display gives
        // 270 px tabs.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / 4.0);
        for (CatalogBean mouldCatalogBean : catalogs) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_splitter, tabLayout, false);
            TextView tvText = tabView.findViewById(R.id.tv_text);
            tvText.setText(mouldCatalogBean.name);
            ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tabView.setLayoutParams(layoutParams);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(mouldCatalogBean);
            tab.setCustomView(tabView);
            // When the custom view already has a parent, that parent's padding is zeroed so the
            // quarter-width view fills it.
            ViewParent parent = tabView.getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                parentView.setPadding(0, 0, 0, 0);
            }
            tabLayout.addTab(tab);
        }

        // Every shown call path passes a non-empty list, so get(0) always has an element;
        // selecting it loads that catalog's moulds.
        selectCategory(catalogs.get(0));
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    private void showContent(List<MouldItemBean> mouldItemBeans) {
        // The first result creates and attaches the adapter; later results replace its items in
        // place.
        if (adapter == null) {
            adapter = new MouldAdapter(mouldItemBeans);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(mouldItemBeans);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every category change, whether from a tab or from populateTabs, reloads the content.
     */
    private void selectCategory(CatalogBean category) {
        selectedCategory = category;
        loadContent();
    }

    private void loadCatalog() {
        // The flag is set before the request is issued, so a callback that arrives before the
        // delayed check leaves the loading state unshown.
        loadingCatalog.set(true);
        if (hideTabs) {
            ((FigureCatalogPresenter) presenter).loadListCatalogs();
        } else {
            ((FigureCatalogPresenter) presenter).loadCatalogs();
        }

        // Delay a little bit before we showing loading
        HandlerUtils.postDelayed(this::onCatalogTimeout, 300L);
    }

    /**
     * Runs 300 ms after loadCatalog. If the result has already arrived, the flag is false and
     * nothing changes; otherwise state 4 is shown with the refresh animation.
     */
    private void onCatalogTimeout() {
        if (loadingCatalog.get()) {
            catalogState.switchState(4);
            View refreshView = catalogState.findViewById(R.id.rv_refresh);
            if (refreshView instanceof RefreshingView) {
                ((RefreshingView) refreshView).setRefreshAnimation(true);
            }
        }
    }

    private void loadContent() {
        // With no selected category the catalogs are reloaded and content shows state 2. Content
        // then loads once the catalog result selects a category.
        ensureCategory();
        if (selectedCategory == null) {
            contentState.switchState(2);
            return;
        }

        loadingContent.set(true);
        // Do load request
        ((FigureCatalogPresenter) presenter).loadMoulds(selectedCategory);

        // Delay a little bit before we showing loading
        HandlerUtils.postDelayed(this::onContentTimeout, 300L);
    }

    private void onContentTimeout() {
        if (loadingContent.get()) {
            contentState.switchState(4);
            View refreshView = contentState.findViewById(R.id.rv_refresh);
            if (refreshView instanceof RefreshingView) {
                ((RefreshingView) refreshView).setRefreshAnimation(true);
            }
        }
    }

    /**
     * If the category is null, reload the catalogs
     */
    private void ensureCategory() {
        if (selectedCategory == null) {
            // Category is null, have to reload it.
            loadCatalog();
        }
    }

    /**
     * Enable the tabs
     */
    private void setupTabs() {
        // With tabs hidden, the whole tab group is gone and no selection listener is registered,
        // so the category changes only through populateTabs.
        if (hideTabs) {
            tabGroup.setVisibility(View.GONE);
        } else {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Belongs to this one listener and is flipped by compareAndSet in onTabSelected.
                private AtomicBoolean firstSelection = new AtomicBoolean(false);
                private final TimeInterpolator interpolator = new DecelerateInterpolator();
                private float selectedScale;
                private float selectedTranslation;

                {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // The scale is the ratio of 22 sp to 16 sp, 1.375 at any density. The
                    // translation lifts the label by 3 sp in pixels; for example, at a scaled
                    // density of 3.0 that is -9 px.
                    selectedScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, metrics)
                            / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
                    selectedTranslation = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, metrics);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Styling runs before the tag check, so a tab without a CatalogBean tag still
                    // changes its look.
                    setTabSelected(tab, true);
                    Object tag = tab.getTag();
                    if (tag instanceof CatalogBean) {
                        CatalogBean mouldCatalogBean = (CatalogBean) tag;
                        selectCategory(mouldCatalogBean);

                        // The first selection is not logged
                        if (!firstSelection.compareAndSet(false, true)) {
                            EventTracker.logEventWithValue("main_cuttpclassfy_a000", mouldCatalogBean.moduleId);
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    setTabSelected(tab, false);
                }

                /**
                 * Update the indicator, color, typeface and size of the tab <code>tab</code> according to
                 * <code>selected</code>
                 */
                private void setTabSelected(TabLayout.Tab tab, boolean selected) {
                    // A tab without a custom view is left untouched in both directions.
                    View icon = tab.getCustomView();
                    if (icon == null) {
                        return;
                    }

                    if (selected) {
                        View indicator = icon.findViewById(R.id.v_indicator);
                        // The indicator is made visible before fading in. On unselect it only
                        // fades to alpha 0 and keeps its visibility.
                        indicator.setVisibility(View.VISIBLE);
                        indicator.animate()
                                .setDuration(150)
                                .setInterpolator(interpolator)
                                .alpha(1f)
                                .start();

                        TextView tvText = icon.findViewById(R.id.tv_text);
                        tvText.setTextColor(SELECTED_COLOR);
                        tvText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                        // Grows the label by selectedScale and lifts it over 150 ms; the unselect
                        // branch animates back to scale 1 and no offset.
                        tvText.animate()
                                .setDuration(150)
                                .setInterpolator(interpolator)
                                .translationY(selectedTranslation)
                                .scaleX(selectedScale)
                                .scaleY(selectedScale)
                                .start();
                    } else {
                        icon.findViewById(R.id.v_indicator)
                                .animate()
                                .setDuration(150)
                                .setInterpolator(interpolator)
                                .alpha(0f)
                                .start();

                        TextView tvText = icon.findViewById(R.id.tv_text);
                        tvText.setTextColor(UNSELECTED_COLOR);
                        tvText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                        tvText.animate()
                                .setDuration(150)
                                .setInterpolator(interpolator)
                                .translationY(0)
                                .scaleX(1)
                                .scaleY(1)
                                .start();
                    }
                }
            });
        }
    }

    /**
     * Enable the grid
     */
    private void setupGrid() {
        // Two columns. GAP_HANDLING_NONE stops the manager from moving items on its own, so gaps
        // are dealt with in the scroll listener below.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged and span reassignment relayout items without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Passing null returns a new array sized to the span count, 2 here, so indexes 0
                // and 1 are the two columns.
                int[] firstVisiblePositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);

                // Reassign the spans once scrolling stops with the second item at the top
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling settles with item 1 as the first fully visible item in either
                    // column, spans are reassigned so the top rows lay out again.
                    if (firstVisiblePositions[0] == 1 || firstVisiblePositions[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * The adapter of Mould list
     */
    private class MouldAdapter extends RecyclerView.Adapter {
        /**
         * One listener instance is shared by every item view created in onCreateViewHolder.
         */
        private View.OnClickListener clickListener;
        private List<MouldItemBean> items;
        /**
         * Guards against adding the spacing decoration a second time if the adapter is attached
         * again.
         */
        private boolean attachedDecoration;
        /**
         * Shared Glide transformation with a 4 dp radius rounded to the nearest pixel; for
         * example, at density 2.75, 4 dp is 11.0 px and becomes 11.
         */
        private RoundedCorners roundedCorners;
        /**
         * 9 dp in pixels, truncated. It is used as the decoration offset and also subtracted from
         * each item's width.
         */
        private int itemSpacing;

        private MouldAdapter(List<MouldItemBean> mouldItemBeans) {
            // Items are copied into a list the adapter owns, so the later clear and addAll never
            // touch the caller's list.
            this.items = new ArrayList<>();
            this.clickListener = this::onItemClick;
            attachedDecoration = false;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float roundRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
            roundedCorners = new RoundedCorners((int) (roundRadiusPx + 0.5f));
            itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);

            setItems(mouldItemBeans);
        }

        private void onItemClick(View view) {
            if (ClickThrottle.isIntervalPassed()) {
                // The holder comes from the view tag set in its constructor. The 502 passed to
                // openMould is the request code FigureActivity.onActivityResult checks.
                MouldBean mouldBean = ((MouldViewHolder) view.getTag()).mould;
                ((FigureCatalogPresenter) presenter).openMould(mouldBean, hideTabs, 502);

                // The event name depends on whether tabs are hidden, and the mould id is logged as
                // its value.
                if (hideTabs) {
                    EventTracker.logEventWithValue("cut_list_a000", mouldBean.id);
                } else {
                    EventTracker.logEventWithValue("main_cuttp_a000", mouldBean.id);
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // The flag is set before adding, so only the first attach installs the decoration.
            if (!attachedDecoration) {
                attachedDecoration = true;

                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        StaggeredGridLayoutManager.LayoutParams lp
                                = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        int spanIndex = lp.getSpanIndex();
                        // Span 0 gets the spacing on its left and span 1 on its right, so each
                        // column is inset on its outer edge.
                        if (spanIndex % 2 == 0) {
                            outRect.set(itemSpacing, 0, 0, 0);
                        } else {
                            outRect.set(0, 0, itemSpacing, 0);
                        }
                    }
                });
            }
        }

        @Override
        public MouldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_mould_figure, parent, false);
            view.setOnClickListener(clickListener);
            // true makes the holder look up its child views and tag the item view with itself,
            // which onItemClick relies on.
            return new MouldViewHolder(true, view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MouldViewHolder viewHolder = (MouldViewHolder) holder;
            MouldItemBean model = items.get(position);
            // Each column is half the inner width minus one spacing. For example, 1080 px with no
            // padding and 27 px spacing gives 540 - 27 = 513 px.
            int width = (recyclerView.getWidth() - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd()) / 2 - itemSpacing;
            viewHolder.bind(context, width, model);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears and refills the owned list, then notifies; showContent only ever passes non-empty
         * lists.
         */
        public void setItems(List<MouldItemBean> models) {
            items.clear();
            items.addAll(models);
            notifyDataSetChanged();
        }

        /**
         * The item view holder
         */
        class MouldViewHolder extends RecyclerView.ViewHolder {
            MouldBean mould;
            ImageView previewImage;
            ImageView vipMark;

            MouldViewHolder(boolean viewCreated, View itemView) {
                super(itemView);
                // With false the child views stay null and the tag is unset, so bind and
                // onItemClick need a holder built with true.
                if (viewCreated) {
                    previewImage = itemView.findViewById(R.id.iv_preview);
                    vipMark = itemView.findViewById(R.id.iv_vip_mark);

                    itemView.setTag(this);
                }
            }

            void bind(Context context, int width, MouldItemBean mouldItemBean) {
                mould = mouldItemBean.mould;
                // The VIP mark is shown only for items that are not free.
                vipMark.setVisibility(mouldItemBean.isFree() ? View.GONE : View.VISIBLE);
                int paddingLeft = itemView.getPaddingLeft();
                int paddingRight = itemView.getPaddingRight();
                ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
                // Image width is the column width minus the item view's horizontal padding, and
                // height follows mould.ratio. For example, 513 px minus 2 × 12 px padding is 489
                // px, and a ratio of 1.5 gives a height of 733 px.
                layoutParams.width = width - paddingLeft - paddingRight;
                layoutParams.height = (int) (layoutParams.width * mould.ratio);
                previewImage.setLayoutParams(layoutParams);

                // Loads the preview with ARGB_8888 decoding, a centre crop followed by the rounded
                // corners, a placeholder until loaded, and no transition animation.
                ImageLoader.with(context)
                        .load(mould.previewUrl)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .transform(new CenterCrop(), roundedCorners)
                        .placeholder(R.drawable.img_placehold)
                        .dontAnimate()
                        .into(previewImage);
            }
        }
    }

    /**
     * Adds bottom padding to the loading and error layouts equal to the height of the
     * MultiStateLayout that lies outside its visible area, keeping their content within the
     * visible part.
     */
    private static class LoadingPaddingListener implements View.OnLayoutChangeListener {
        private View loadingView;
        private View errorView;
        private Rect visibleRect = new Rect();

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // getLocalVisibleRect returns false when none of the view is visible, and padding is
            // left unchanged then.
            if (!v.getLocalVisibleRect(visibleRect)) {
                return;
            }

            // Views are looked up on the first layout pass that finds them and cached; each
            // instance serves one layout.
            if (loadingView == null) {
                loadingView = v.findViewById(R.id.layout_loading);
            }

            if (errorView == null) {
                errorView = v.findViewById(R.id.layout_error);
            }

            if (loadingView == null && errorView == null) {
                return;
            }

            // Set the padding of loading view, the loading view content should be visible
            int contentHeight = bottom - top;
            // For example, a layout 1200 px tall with 800 px visible gets 400 px bottom padding. A
            // negative difference is clamped to 0.
            int visibleHeight = visibleRect.height();
            int remainHeight = contentHeight - visibleHeight;
            int safeRemainHeight = Math.max(0, remainHeight);
            if (loadingView != null) {
                loadingView.setPadding(0, 0, 0, safeRemainHeight);
            }
            if (errorView != null) {
                errorView.setPadding(0, 0, 0, safeRemainHeight);
            }
        }
    }
}
