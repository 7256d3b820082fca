/*
 * Adds its own empty, error and loading views as children and shows one state at a time by setting
 * visibility on every child. All children that are not one of those three are treated as content
 * and shown together as state 1.
 */
package com.torvetec.module.framework.base.view.widget.multistate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torvetec.module.common.R;

/**
 * Shows one state at a time: 1 loaded (its own content children), 2 empty, 3 error (layout_error
 * with btn_refresh) or 4 loading (layout_loading with the rv_refresh spinner).
 */
public class MultiStateLayout extends FrameLayout {
    private final View emptyView;
    private final View errorView;
    private final View loadingView;

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so they take layout parameters from this FrameLayout,
        // and are then added explicitly.
        emptyView = inflater.inflate(R.layout.layout_state_empty, this, false);
        errorView = inflater.inflate(R.layout.layout_state_error, this, false);
        loadingView = inflater.inflate(R.layout.layout_state_loading, this, false);
        addView(emptyView);
        addView(errorView);
        addView(loadingView);
        // At this point only the three state views exist, so all three are hidden. Content
        // children from XML are added after the constructor and keep their own visibility.
        switchState(1);
    }

    public void switchState(int state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A state outside 1..4, such as 0, hides every child.
            int childState = child == emptyView ? 2 : child == errorView ? 3 : child == loadingView ? 4 : 1;
            child.setVisibility(childState == state ? VISIBLE : GONE);
        }
    }
}
