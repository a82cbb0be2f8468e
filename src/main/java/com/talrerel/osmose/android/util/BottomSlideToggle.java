package com.talrerel.osmose.android.util;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Shows or hides a bottom view content and slide the top content to show all the top content.
 */
public final class BottomSlideToggle {
    /** Slide the top view the same distance we show the bottom view. */
    static final class PushFromBottomAnimation extends Animation {
        private final View view;
        private final int distance;
        private int startBottomMargin;
        private RelativeLayout.LayoutParams layoutParams;

        /**
         * Distance is fixed per instance. Positive pushes the view up, negative brings it down.
         */
        private PushFromBottomAnimation(final View view, final int distance) {
            this.view = view;
            this.distance = distance;
            // The cast is checked here only to log early. applyTransformation casts again and
            // throws if the parent is not a RelativeLayout.
            try {
                layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            } catch (final ClassCastException e) {
                Log.e("PushFromBottomAnimation",
                        "The top view must have a RelativeLayout as a parent."
                            + " This will trigger an excetpion if the animation is run."
                    , e
                );
            }
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
            this.layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Offset is relative to the margin at start. For example, start 0, distance 300, time
            // 0.5 gives a margin of 150. Show and hide must alternate for the margin to return to
            // where it began.
            this.layoutParams.bottomMargin = this.startBottomMargin + (int) (this.distance * interpolatedTime);
            this.view.setLayoutParams(this.layoutParams);
        }

        @Override
        public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Captured at every start, so each run continues from the current margin.
            this.startBottomMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
        }

        @Override
        public final boolean willChangeBounds() {
            // The animation changes layout margins, so bounds change while it runs.
            return true;
        }
    }

    /** Push the top View upward while the bottom View is shown. */
    private Animation showAnimation;
    /** Bring the top View back down while the bottom View is hidden. */
    private Animation hideAnimation;
    /** Slide the bottom View into sight. */
    private ObjectAnimator showTranslation;
    /** Slide the bottom View out of sight. */
    private ObjectAnimator hideTranslation;
    /** The top View of this toggle. */
    private final View topView;
    /** The bottom View of this toggle. */
    private final View bottomView;

    /**
     * Creates a slide toggle that will hide or show the bottom View of this object and slide the top view the correct
     * distance.
     *
     * @param topView view to slide
     * @param bottomView view that will be displayed or hidden
     */
    public BottomSlideToggle(final View topView, final View bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;
        // Heights are read once here. The bottom view must already be laid out, or every distance
        // is 0.
        showAnimation = new PushFromBottomAnimation(topView, this.bottomView.getHeight());
        showAnimation.setDuration(200L);
        hideAnimation = new PushFromBottomAnimation(topView, -this.bottomView.getHeight());
        hideAnimation.setDuration(200L);
        // Starts one full height below and ends at 0. hideTranslation is the reverse.
        showTranslation = ObjectAnimator.ofFloat(this.bottomView, "translationY", this.bottomView.getHeight(), 0);
        showTranslation.setDuration(200L);
        hideTranslation = ObjectAnimator.ofFloat(this.bottomView, "translationY", 0, this.bottomView.getHeight());
        hideTranslation.setDuration(200L);
    }

    /** Show the bottom View and slide the top View upward so that all its content is visible. */
    public final void show() {
        // Stops the opposite animation first. Ending the other translation puts the bottom view in
        // its final state, so the two animators never drive translationY together.
        topView.clearAnimation();
        hideTranslation.end();
        topView.startAnimation(showAnimation);
        showTranslation.start();
    }

    /** Hide the bottom View and slide the top View to its default position. */
    public final void hide() {
        topView.clearAnimation();
        showTranslation.end();
        topView.startAnimation(hideAnimation);
        hideTranslation.start();
    }
}
