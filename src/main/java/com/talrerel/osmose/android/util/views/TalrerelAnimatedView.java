package com.talrerel.osmose.android.util.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A view whose painter draws an animation that loops while the view is attached to a window (for
 * instance the scanner's sight, which pulses while it looks for a code).
 */
public class TalrerelAnimatedView extends View {

    /** Draws one frame of the animation; progress goes from 0 to 1 and back. */
    public interface Painter {
        void draw(Canvas canvas, int width, int height, float progress);
    }

    private static final long PERIOD_MS = 1200L;

    private Painter painter;
    private float progress;
    private ValueAnimator animator;

    public TalrerelAnimatedView(Context context) {
        super(context);
    }

    public TalrerelAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (painter != null) {
            painter.draw(canvas, getWidth(), getHeight(), progress);
        }
    }

    /**
     * Draws the four corners of a square sight in the middle of the view; the corners breathe in
     * and out by a tenth of the size.
     */
    public static final class SightPainter implements Painter {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * @param size      the side of the sight, in pixels
         * @param thickness the thickness of its strokes, in pixels
         */
        public SightPainter(int size, int thickness) {
            this.size = size;
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        }

        @Override
        public void draw(Canvas canvas, int width, int height, float progress) {
            float half = size * (0.45f + 0.05f * progress);
            float corner = size / 5f;
            float cx = width / 2f;
            float cy = height / 2f;
            float left = cx - half;
            float right = cx + half;
            float top = cy - half;
            float bottom = cy + half;
            canvas.drawLine(left, top, left + corner, top, paint);
            canvas.drawLine(left, top, left, top + corner, paint);
            canvas.drawLine(right, top, right - corner, top, paint);
            canvas.drawLine(right, top, right, top + corner, paint);
            canvas.drawLine(left, bottom, left + corner, bottom, paint);
            canvas.drawLine(left, bottom, left, bottom - corner, paint);
            canvas.drawLine(right, bottom, right - corner, bottom, paint);
            canvas.drawLine(right, bottom, right, bottom - corner, paint);
        }
    }
}
