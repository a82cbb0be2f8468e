/*
 * Keeps at most one float animator per animated property on each View, so starting a new animation
 * on a property first cancels whatever was driving it. The per-view state is an AnimatorManager
 * stored as a View tag keyed by the hash of a fixed string, and getManager creates it on first
 * use. animateProperty and animatePropertyValues register the animator under each property it
 * drives and attach a listener that drops those entries when it ends or is cancelled.
 * cancelAnimations cancels everything tracked for a view. Animators are returned unstarted, so the
 * caller starts them.
 */
package com.talrerel.osmose.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.google.common.collect.Maps;
import com.talrerel.osmose.core.tools.Pair;

import java.io.Serializable;
import java.util.Map;

public final class AnimatorManager implements Serializable {
    /**
     * Maps each property to the animator currently driving it; one animator sits under several
     * keys when animatePropertyValues drives several properties at once.
     */
    private final Map<AnimatedProperty, ObjectAnimator> animators = Maps.newHashMap();

    AnimatorManager() {
    }

    static ObjectAnimator animateProperty(View view, final AnimatedProperty animatedProperty, float... values) {
        final AnimatorManager manager = getManager(view);
        // Cancelling first keeps two animators from fighting over the same property; the old
        // animator's own cancel listener also removes its entries.
        manager.cancelProperties(animatedProperty);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, animatedProperty.propertyName, values);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator endedAnimator) {
                // Detaching the listener first makes the cleanup run once, since Android's
                // cancel() reports onAnimationCancel and then onAnimationEnd.
                animator.removeListener(this);
                manager.animators.remove(animatedProperty);
            }

            @Override
            public final void onAnimationCancel(Animator cancelledAnimator) {
                animator.removeListener(this);
                manager.animators.remove(animatedProperty);
            }
        });
        // The entry stays in the map until the listener above removes it on end or cancel.
        manager.animators.put(animatedProperty, animator);
        return animator;
    }

    static ObjectAnimator animatePropertyValues(View view, final AnimatedPropertyValues... propertyValues) {
        final AnimatorManager manager = getManager(view);
        for (AnimatedPropertyValues animatedPropertyValues : propertyValues) {
            // Cancelling each target property also stops any combined animator that shares one of
            // them, and that animator's listener then frees every property it drove.
            manager.cancelProperties(animatedPropertyValues.first);
        }
        PropertyValuesHolder[] propertyValuesHolderArray = new PropertyValuesHolder[propertyValues.length];
        for (int i = 0; i < propertyValues.length; i++) {
            AnimatedPropertyValues animatedPropertyValues = propertyValues[i];
            propertyValuesHolderArray[i] = PropertyValuesHolder.ofFloat(animatedPropertyValues.first.propertyName, animatedPropertyValues.second);
        }
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolderArray);
        for (AnimatedPropertyValues animatedPropertyValues : propertyValues) {
            // Every property points at the same animator, so a later cancel of any one of them
            // stops the whole combined animation.
            manager.animators.put(animatedPropertyValues.first, animator);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator endedAnimator) {
                animator.removeListener(this);
                // Entries are removed by key only, without checking that they still hold this
                // animator.
                for (AnimatedPropertyValues animatedPropertyValues : propertyValues) {
                    manager.animators.remove(animatedPropertyValues.first);
                }
            }

            @Override
            public final void onAnimationCancel(Animator cancelledAnimator) {
                animator.removeListener(this);
                for (AnimatedPropertyValues animatedPropertyValues : propertyValues) {
                    manager.animators.remove(animatedPropertyValues.first);
                }
            }
        });
        return animator;
    }

    public static void cancelAnimations(View view) {
        if (view == null) {
            return;
        }
        // Uses the same tag key as getManager; a view that never animated has no manager and is
        // left alone.
        AnimatorManager animatorManager = (AnimatorManager) view.getTag("AnimatorManagerTag".hashCode());
        if (animatorManager == null) {
            return;
        }
        animatorManager.cancelProperties();
    }

    // Cancels the given properties, or all of them when none is given.
    private void cancelProperties(AnimatedProperty... animatedProperties) {
        if (animatedProperties.length <= 0) {
            animatedProperties = AnimatedProperty.values();
        }
        for (AnimatedProperty animatedProperty : animatedProperties) {
            ObjectAnimator objectAnimator = this.animators.get(animatedProperty);
            if (objectAnimator != null) {
                // cancel() may already have run the animator's listener and removed the entry; the
                // explicit remove also covers an animator whose listener is gone.
                objectAnimator.cancel();
                this.animators.remove(animatedProperty);
            }
        }
    }

    private static AnimatorManager getManager(View view) {
        // Created lazily and attached to the view, so every later call for the same view shares
        // one animator map.
        AnimatorManager animatorManager = (AnimatorManager) view.getTag("AnimatorManagerTag".hashCode());
        if (animatorManager != null) {
            return animatorManager;
        }
        AnimatorManager newManager = new AnimatorManager();
        view.setTag("AnimatorManagerTag".hashCode(), newManager);
        return newManager;
    }

    /**
     * Each propertyName is passed to ObjectAnimator, so it must match a float setter on View, e.g.
     * ALPHA drives setAlpha.
     */
    public enum AnimatedProperty {
        ALPHA("alpha"),
        TRANSLATION_X("translationX"),
        TRANSLATION_Y("translationY"),
        SCALE_X("scaleX"),
        SCALE_Y("scaleY");
        
        private final String propertyName;

        private AnimatedProperty(String propertyName) {
            this.propertyName = propertyName;
        }
    }

    /**
     * Pairs a property (first) with its keyframe values (second) for animatePropertyValues.
     */
    public static final class AnimatedPropertyValues extends Pair<AnimatedProperty, float[]> {
        public AnimatedPropertyValues(AnimatedProperty animatedProperty, float[] values) {
            super(animatedProperty, values);
        }
    }
}
