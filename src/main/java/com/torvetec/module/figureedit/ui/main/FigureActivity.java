/*
 * Hosts the mould list fragment under a titled bar. When it is launched with the auto_enter_to
 * extra equal to 4, it instead forwards the uri_image Uri straight to the editor and closes
 * itself. onCreate tries handleAutoEnter first. Only when that returns false does it add or
 * restore the FigureFragment and schedule the entry event for when the activity is started. User
 * back actions go through finishWithLog with logging on. Exits after auto enter, or after request
 * 502 returns result code 10, finish without the back event.
 */
package com.torvetec.module.figureedit.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.figureedit.utils.ClickThrottle;
import com.torvetec.module.figureedit.utils.HandlerUtils;
import com.torvetec.module.framework.base.mvp.BasePresenter;

/**
 * FigureActivity handles the display of FigureFragment (Cutpy category).
 */
public class FigureActivity extends CommonActivity {
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initTitleBar(TitleBar navigationBar) {
        navigationBar.setTitle(getString(R.string.figure_module_name));
        // Title bar back taps go through onBackClick, which acts only when
        // ClickThrottle.isIntervalPassed returns true.
        navigationBar.getBackView().setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    private void onBackClick(View view) {
        if (ClickThrottle.isIntervalPassed()) {
            finishWithLog(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When auto enter handled the launch, the activity is already finishing, so no fragment is
        // added and no entry event is tracked.
        if (!handleAutoEnter()) {
            addEditFragment(savedInstanceState);

            HandlerUtils.runWhenStarted(this, FigureActivity::logEntry);
        }
    }

    private static void logEntry() {
        EventTracker.track("cut_list_f000");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 502 is the same request code the fragment passes to openMould. Only that request
        // together with result code 10 closes the list, and it does so without the back event.
        if (requestCode == 502 && resultCode == 10) {
            finishWithLog(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key logs the back event without the click throttle used for the title
        // bar arrow.
        finishWithLog(true);
    }

    /**
     * @return true to handle auto enter
     */
    private boolean handleAutoEnter() {
        // If we are auto launched, directly enter the editor
        if (getIntent().getIntExtra("auto_enter_to", -1) != 4) {
            // Any other value, including the -1 default when the extra is missing, means a normal
            // launch.
            return false;
        }

        // Auto enter mode, open the editor
        Parcelable parcelableExtra = getIntent().getParcelableExtra("uri_image");
        // A missing extra is null and fails instanceof, so it shows the toast just like a non-Uri
        // value.
        if (parcelableExtra instanceof Uri) {
            openEditor((Uri) parcelableExtra, -1);
        } else {
            showToast(getString(R.string.unknown_uri));
        }

        // end enter mode
        finishWithLog(false);
        // The activity finishes on both branches, so returning true tells onCreate to skip adding
        // the fragment.
        return true;
    }

    /**
     * Add fragment that handles the cutpy categories and List.
     */
    private void addEditFragment(Bundle savedInstanceState) {
        Fragment fragment;

        String tag = FigureFragment.class.getSimpleName();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager restores the fragment added under this tag. Reusing
        // it keeps a second FigureFragment out of main_container.
        if (savedInstanceState != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // At most one of show or attach is applied; an already visible, attached fragment
                // gets an empty commit.
                if(fragment.isHidden()) {
                    fragmentTransaction.show(fragment);
                } else if(fragment.isDetached()) {
                    fragmentTransaction.attach(fragment);
                }
                fragmentTransaction.commit();
                return;
            }
        }

        try {
            fragment = new FigureFragment();
            Bundle bundle = new Bundle();
            // hide the tabs
            bundle.putBoolean("bool", true);
            fragment.setArguments(bundle);
        } catch (Exception e) {
            // On failure nothing is added and the container stays empty.
            e.printStackTrace();
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.main_container, fragment, tag);
        fragmentTransaction.commit();
    }

    public void openEditor(Uri uri, int subjectType) {
        EditActivity.start(this, uri, true, subjectType);
    }

    /**
     * Every exit path goes through here; log is true only for user back actions.
     */
    private void finishWithLog(boolean log) {
        if (log) {
            EventTracker.track("cut_list_back");
        }
        this.finish();
    }
}
