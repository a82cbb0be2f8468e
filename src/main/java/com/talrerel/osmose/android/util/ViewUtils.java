package com.talrerel.osmose.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * View helpers: the fade, slide and resize animations of the app (AnimationBuilder), the keyboard,
 * the system bars, backgrounds and layout callbacks.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** What an animation does to its view. */
    public enum AnimationType {
        FADE_IN,
        FADE_OUT,
        /** Comes up from below its place while fading in. */
        SLIDE_IN_Y,
        /** Goes down below its place while fading out. */
        SLIDE_OUT_Y,
        /** Goes up out of its place while fading out. */
        SLIDE_UP,
        /** Goes down out of its place while fading out. */
        SLIDE_DOWN,
        /** Grows from no height to its measured height. */
        EXPAND_HEIGHT,
        /** Shrinks to no height, then is gone. */
        COLLAPSE_HEIGHT
    }

    /** Whether a change is animated, applied at once, or animated after a short delay. */
    public enum AnimationMode {
        ANIMATE,
        INSTANT,
        PUSH_DELAYED
    }

    /** The default duration of an animation, or none at all. */
    public enum AnimationSpeed {
        NORMAL(300L),
        INSTANT(0L);

        public final long duration;

        AnimationSpeed(final long duration) {
            this.duration = duration;
        }
    }

    /** Whether a view is shown or hidden. */
    public enum Visibility {
        SHOWN,
        HIDDEN
    }

    /** Which way a navigation moved (new content comes from the end, or from the start). */
    public enum Direction {
        FORWARD,
        REVERSE
    }

    /**
     * Builds and starts one animation of a view. The fields may be changed between of and start;
     * a running animation of the same view properties is cancelled by the new one.
     */
    /** How a framed view (a photo of a list) is drawn: its colours, corners and border. */
    public static final class Style {
        public com.talrerel.osmose.android.util.views.StyledView.OverrideStyle overrideStyle =
                com.talrerel.osmose.android.util.views.StyledView.OverrideStyle.OPAQUE;
        public com.talrerel.osmose.android.util.views.StyledView.CornerRadius cornerRadius =
                com.talrerel.osmose.android.util.views.StyledView.CornerRadius.ROUND;
        /** The colour of its drawable (a placeholder icon), 0 for none. */
        public int drawableTint;
        /** Its content takes the style's top colour. */
        public boolean useTopColor = true;
        public boolean strokeEnabled;
        public int strokeColor;
        /** In pixels. */
        public int strokeWidth;

        /** Draws {@code view} in this style. */
        public void apply(final View view) {
            applyStyle(view, overrideStyle, cornerRadius);
            if (strokeEnabled && view.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) view.getBackground()).setStroke(strokeWidth, strokeColor);
            }
            if (!useTopColor && view instanceof android.widget.ImageView) {
                if (drawableTint != 0) {
                    ((android.widget.ImageView) view).setColorFilter(drawableTint);
                } else {
                    ((android.widget.ImageView) view).clearColorFilter();
                }
            }
        }
    }

    public static final class AnimationBuilder {
        private static final long PUSH_DELAY = 150L;
        private static final java.util.Map<View, ValueAnimator> HEIGHT_ANIMATORS = new java.util.WeakHashMap<>();

        public final View view;
        public final AnimationType type;
        public AnimationMode mode = AnimationMode.ANIMATE;
        public AnimationSpeed speed = AnimationSpeed.NORMAL;
        /** Overrides the speed's duration when set. */
        public Long duration;
        public long delay;
        public Interpolator interpolator;
        /** For the animations that hide: INVISIBLE instead of GONE at the end. */
        public boolean invisibleAtEnd;
        /** Runs when the animation ends (at once for an instant one). */
        public Runnable endAction;

        private AnimationBuilder(final View view, final AnimationType type) {
            this.view = view;
            this.type = type;
        }

        public static AnimationBuilder of(final View view, final AnimationType type) {
            return new AnimationBuilder(view, type);
        }

        public AnimationBuilder setMode(final AnimationMode mode) {
            this.mode = mode;
            return this;
        }

        /** The view ends INVISIBLE (keeping its place) instead of GONE when it is hidden. */
        public AnimationBuilder setInvisibleAtEnd() {
            this.invisibleAtEnd = true;
            return this;
        }

        public AnimationBuilder setInterpolator(final Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationBuilder setEndAction(final Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        private boolean isInstant() {
            return mode == AnimationMode.INSTANT || speed == AnimationSpeed.INSTANT;
        }

        private long durationMs() {
            return duration != null ? duration : speed.duration;
        }

        private int hiddenVisibility() {
            return invisibleAtEnd ? View.INVISIBLE : View.GONE;
        }

        /** Same as start. */
        public void play() {
            start();
        }

        public void start() {
            if (view == null) {
                return;
            }
            switch (type) {
                case EXPAND_HEIGHT:
                case COLLAPSE_HEIGHT:
                    animateHeight(type == AnimationType.EXPAND_HEIGHT);
                    return;
                default:
                    break;
            }
            final boolean showing = type == AnimationType.FADE_IN || type == AnimationType.SLIDE_IN_Y;
            final float height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().density * 48f;
            final float hiddenTranslation;
            switch (type) {
                case SLIDE_IN_Y:
                case SLIDE_OUT_Y:
                case SLIDE_DOWN:
                    hiddenTranslation = height;
                    break;
                case SLIDE_UP:
                    hiddenTranslation = -height;
                    break;
                default:
                    hiddenTranslation = 0f;
                    break;
            }
            if (isInstant()) {
                AnimatorManager.cancelAnimations(view);
                view.setAlpha(showing ? 1f : 0f);
                view.setTranslationY(showing ? 0f : hiddenTranslation);
                view.setVisibility(showing ? View.VISIBLE : hiddenVisibility());
                if (endAction != null) {
                    endAction.run();
                }
                return;
            }
            if (showing) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);
                    view.setTranslationY(hiddenTranslation);
                }
                view.setVisibility(View.VISIBLE);
            }
            final ObjectAnimator animator = AnimatorManager.animatePropertyValues(view,
                    new AnimatorManager.AnimatedPropertyValues(AnimatorManager.AnimatedProperty.ALPHA,
                            new float[]{showing ? 1f : 0f}),
                    new AnimatorManager.AnimatedPropertyValues(AnimatorManager.AnimatedProperty.TRANSLATION_Y,
                            new float[]{showing ? 0f : hiddenTranslation}));
            run(animator, showing);
        }

        private void animateHeight(final boolean expand) {
            final ValueAnimator running = HEIGHT_ANIMATORS.remove(view);
            if (running != null) {
                running.cancel();
            }
            final int start = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
            int end = 0;
            if (expand) {
                view.measure(View.MeasureSpec.makeMeasureSpec(
                        ((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                end = view.getMeasuredHeight();
            }
            if (isInstant()) {
                final ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
                view.setVisibility(expand ? View.VISIBLE : hiddenVisibility());
                if (endAction != null) {
                    endAction.run();
                }
                return;
            }
            view.setVisibility(View.VISIBLE);
            final ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(animation -> {
                final ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            });
            HEIGHT_ANIMATORS.put(view, animator);
            run(animator, expand);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (HEIGHT_ANIMATORS.get(view) == animation) {
                        HEIGHT_ANIMATORS.remove(view);
                    }
                    if (expand) {
                        final ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.setLayoutParams(params);
                    }
                }
            });
        }

        private void run(final ValueAnimator animator, final boolean showing) {
            animator.setDuration(durationMs());
            animator.setStartDelay(delay + (mode == AnimationMode.PUSH_DELAYED ? PUSH_DELAY : 0L));
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(final Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    animator.removeListener(this);
                    if (cancelled) {
                        return;
                    }
                    if (!showing) {
                        view.setVisibility(hiddenVisibility());
                    }
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
            animator.start();
        }
    }

    /** Hides the soft keyboard shown for [view]; does nothing for a null view. */
    public static void hideKeyboard(final View view) {
        if (view == null) {
            return;
        }
        final InputMethodManager manager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(final Activity activity) {
        hideKeyboard(activity.getCurrentFocus());
    }

    /** Hides the status and navigation bars (immersive full screen). */
    public static void hideSystemUi(final View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int dpToPx(final Context context, final int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Scrolls [recyclerView] to [position] (smoothly or at once) once the views of [controller]
     * are laid out, then runs [action] when given; nothing happens when they are detached by then.
     */
    public static void scrollToPositionWhenShown(final com.talrerel.osmose.android.util.views.ViewController controller,
            final android.support.v7.widget.RecyclerView recyclerView, final int position, final boolean smooth,
            final Runnable action) {
        runAfterLayout(recyclerView, () -> {
            if (controller.isAttached()) {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Draws {@code view} in the button colours of {@code style} (its background, and its text or
     * top colour) with the corners of {@code radius}.
     */
    public static void applyStyle(final View view, final com.talrerel.osmose.android.util.views.StyledView.OverrideStyle style,
            final com.talrerel.osmose.android.util.views.StyledView.CornerRadius radius) {
        final int background;
        final int top;
        switch (style) {
            case THEMABLE_NEUTRAL:
                background = com.talrerel.osmose.android.medley.R.color.button_themable_neutral_background_color;
                top = com.talrerel.osmose.android.medley.R.color.button_themable_neutral_top_color;
                break;
            case OPAQUE_INVERSE:
                background = com.talrerel.osmose.android.medley.R.color.button_opaque_inverse_background_color;
                top = com.talrerel.osmose.android.medley.R.color.button_opaque_inverse_top_color;
                break;
            default:
                background = com.talrerel.osmose.android.medley.R.color.button_opaque_background_color;
                top = com.talrerel.osmose.android.medley.R.color.button_opaque_top_color;
                break;
        }
        final Context context = view.getContext();
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ResourceUtils.getColorCompat(context, background));
        drawable.setCornerRadius(radius == com.talrerel.osmose.android.util.views.StyledView.CornerRadius.NONE ? 0f
                : context.getResources().getDimension(com.talrerel.osmose.android.medley.R.dimen.button_rounded_radius));
        setBackgroundKeepPadding(view, drawable);
        final android.content.res.ColorStateList topColor = ResourceUtils.getColorStateListCompat(context, top);
        if (view instanceof com.talrerel.osmose.android.util.views.StyledView) {
            ((com.talrerel.osmose.android.util.views.StyledView) view).setTopColor(topColor);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(topColor);
        }
    }

    /** Shows or hides (GONE) {@code view}, its parent running {@code transition} on the change. */
    public static void setVisibleAnimated(final View view, final boolean visible,
            final com.transitionseverywhere.Transition transition) {
        if (view.getParent() instanceof ViewGroup) {
            com.transitionseverywhere.TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transition);
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Runs [action] once, after the next layout of [view]. */
    public static void runAfterLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    /**
     * Runs [action] once the views of [controller] are laid out (shown), unless they are detached
     * by then.
     */
    public static void runWhenShown(final com.talrerel.osmose.android.util.views.ViewController controller, final Runnable action) {
        runAfterLayout(controller.getView(), () -> {
            if (controller.isAttached()) {
                action.run();
            }
        });
    }

    /**
     * Rounds the given corners of the view's background shape by {@code radius} (the others stay
     * square): top left, top right, bottom right, bottom left.
     */
    public static void setCornerRadii2(final View view, final float radius, final boolean topLeft,
                                       final boolean topRight, final boolean bottomRight, final boolean bottomLeft) {
        final Drawable background = view.getBackground();
        final android.graphics.drawable.GradientDrawable shape =
                background instanceof android.graphics.drawable.GradientDrawable
                ? (android.graphics.drawable.GradientDrawable) background.mutate()
                : new android.graphics.drawable.GradientDrawable();
        final float tl = topLeft ? radius : 0f;
        final float tr = topRight ? radius : 0f;
        final float br = bottomRight ? radius : 0f;
        final float bl = bottomLeft ? radius : 0f;
        shape.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        if (shape != background) {
            setBackgroundKeepPadding(view, shape);
        }
    }

    /** Sets a background without losing the padding the view had. */
    public static void setBackgroundKeepPadding(final View view, final Drawable background) {
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        view.setBackground(background);
        view.setPadding(left, top, right, bottom);
    }

    /** Removes the view's background after the running transitions (one normal duration). */
    public static void clearBackgroundDelayed(final View view) {
        view.postDelayed(() -> setBackgroundKeepPadding(view, null), AnimationSpeed.NORMAL.duration);
    }

    /**
     * Sets a text: a hidden view fades in with it; a null or empty text hides the view.
     */
    public static void setTextAnimatedFromHidden(final TextView view, final String text) {
        if (text == null || text.isEmpty()) {
            AnimationBuilder.of(view, AnimationType.FADE_OUT).start();
            return;
        }
        view.setText(text);
        AnimationBuilder.of(view, AnimationType.FADE_IN).start();
    }

    /**
     * Rounds the chosen corners (top left, top right, bottom right, bottom left) of the view's
     * background, which must be a GradientDrawable (shape) to be rounded.
     */
    public static void setCornerRadii(final View view, final float radius, final boolean topLeft,
                                      final boolean topRight, final boolean bottomRight, final boolean bottomLeft) {
        final Drawable background = view.getBackground();
        if (!(background instanceof GradientDrawable)) {
            return;
        }
        final float tl = topLeft ? radius : 0f;
        final float tr = topRight ? radius : 0f;
        final float br = bottomRight ? radius : 0f;
        final float bl = bottomLeft ? radius : 0f;
        final GradientDrawable drawable = (GradientDrawable) background.mutate();
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
    }
}
