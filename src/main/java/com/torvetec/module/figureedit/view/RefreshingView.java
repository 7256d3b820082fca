/*
 * Draws a three-quarter arc with an orange stroke 3 dp wide and spins the whole view with an
 * endless animator that is built on first use. setRefreshAnimation starts or cancels the spin, and
 * detaching from the window cancels it as well.
 */
package com.torvetec.module.figureedit.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading spinner: an open ring that turns while refreshing.
 */
public class RefreshingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private ObjectAnimator rotation;

    public RefreshingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FFA700"));
        // 3 dp converted to pixels: at density 2 the stroke is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshAnimation(boolean refreshing) {
        if (rotation == null) {
            // One full turn every 800 ms, repeated without end; the linear interpolator keeps the
            // speed constant, and cancel leaves the view at whatever angle it had reached.
            rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
            rotation.setDuration(800);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
        }
        if (refreshing) {
            rotation.start();
        } else {
            rotation.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An endless animator left running would hold this view after its screen is gone.
        if (rotation != null) {
            rotation.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The rectangle is inset by the stroke width on every side, so a 48 px view with a 6 px
        // stroke draws within 6..42. The arc sweeps clockwise from 3 o'clock through 270 degrees,
        // leaving the gap between 12 and 3 o'clock, and useCenter false draws no spokes.
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, 0, 270, false, paint);
    }
}
