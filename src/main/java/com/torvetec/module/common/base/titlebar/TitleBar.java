/*
 * Builds a fixed-height horizontal bar in code, with a square back control at the left and a title
 * that fills the rest. Callers set the title and reach both views through the getters.
 */
package com.torvetec.module.common.base.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of a CommonActivity: a back control and a title.
 */
public class TitleBar extends LinearLayout
{
    private TextView backView;
    private TextView titleView;

    public TitleBar(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 48dp converted to pixels for this display, e.g. 144 px at density 3.0; it serves as both
        // sides of the back control.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        backView = new TextView(context);
        backView.setText("<");
        backView.setTextSize(20);
        backView.setTextColor(Color.BLACK);
        backView.setGravity(Gravity.CENTER);
        addView(backView, new LayoutParams(height, height));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        // Width 0 with weight 1 gives the title all the width the back control leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title)
    {
        titleView.setText(title);
    }

    /**
     * The bar sets no click handling on the back control; owners attach it through this view.
     */
    public TextView getBackView()
    {
        return backView;
    }

    public TextView getTitleView()
    {
        return titleView;
    }
}
