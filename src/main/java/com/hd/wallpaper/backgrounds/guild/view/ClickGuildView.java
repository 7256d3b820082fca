package com.hd.wallpaper.backgrounds.guild.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetec.module.framework.util.DisplayUtil;

/**
 * A full-screen dark mask with a rounded hole over the guide's target, a tip beside the hole and
 * a click animation on it. A tap reports whether it fell inside the hole.
 */
public class ClickGuildView extends FrameLayout {

    /**
     * Gets each tap on the mask: true inside the hole, false outside it.
     */
    public interface OnClickMaskListener {
        void onClickMask(boolean inHole);
    }

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF hole = new RectF();
    private final TextView tipsView;
    private int radius;
    private Point animPoint;
    private OnClickMaskListener listener;

    public ClickGuildView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(0xB3000000);
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(16);
        tipsView.setGravity(Gravity.CENTER);
        // Dimmed once more behind the tip, so no masked text under it shows through the tip
        tipsView.setBackgroundColor(maskPaint.getColor());
        int pad = DisplayUtil.dpToPx(6);
        tipsView.setPadding(pad, pad, pad, pad);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnClickMaskListener(OnClickMaskListener listener) {
        this.listener = listener;
    }

    public void setMaskTips(String tips) {
        tipsView.setText(tips);
    }

    /**
     * Cuts the hole over the target at (x, y) of this view, size w x h, widened by margin (may be
     * null). The tip goes below the hole, or above it when the hole is in the lower half.
     * animPoint (may be null) offsets the click animation from the hole's centre.
     */
    public void setMaskView(int x, int y, int w, int h, Rect margin, Point animPoint, int radius) {
        Rect m = margin != null ? margin : new Rect();
        hole.set(x - m.left, y - m.top, x + w + m.right, y + h + m.bottom);
        this.radius = radius;
        this.animPoint = animPoint;

        int gap = DisplayUtil.dpToPx(12);
        LayoutParams lp = (LayoutParams) tipsView.getLayoutParams();
        if (hole.centerY() > getHeight() / 2f) {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = 0;
            lp.bottomMargin = getHeight() - (int) hole.top + gap;
        } else {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = (int) hole.bottom + gap;
            lp.bottomMargin = 0;
        }
        tipsView.setLayoutParams(lp);
        invalidate();
    }

    /**
     * Adds the click animation, centred on the hole's centre moved by the animation point.
     */
    public void setClickAnimImage(ImageView image, FrameLayout.LayoutParams params) {
        Point offset = animPoint != null ? animPoint : new Point();
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = (int) hole.centerX() + offset.x - params.width / 2;
        params.topMargin = (int) hole.centerY() + offset.y - params.height / 2;
        addView(image, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            maskPath.addRoundRect(hole, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (listener != null) {
                listener.onClickMask(hole.contains(event.getX(), event.getY()));
            }
        }
        return true;
    }
}
