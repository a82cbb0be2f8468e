package com.talrerel.osmose.android.util;

import android.content.Context;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager.VisualizationAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The step-by-step help of the visualization screen, as the screen shows it: the steps of
 * {@link HelpSteps} (first a step for the 3D mode, then one per button shown, its name and what it
 * does) for the buttons the screen shows now.
 */
public final class StepByStepHelp {

    public enum StepType {
        BUTTON,
        CENTER_PHOTO,
        GIF
    }

    /** What one step shows: the step type, and for a button its name and what it does. */
    public static final class Content implements Serializable {
        public final StepType type;
        public final String title;
        public final String text;

        public Content(final StepType type, final String title, final String text) {
            this.type = type;
            this.title = title;
            this.text = text;
        }
    }

    /** One step of the help as it is shown: its content, its zero-based index and the step count. */
    public static final class Step implements Serializable {
        public final Content content;
        public final String title;
        public final String text;
        public final int index;
        public final int count;

        Step(final Content content, final int index, final int count) {
            this.content = content;
            this.title = content.title;
            this.text = content.text;
            this.index = index;
            this.count = count;
        }
    }

    private static final List<VisualizationAction> shownButtons = new ArrayList<>();
    private static Context context;

    private StepByStepHelp() {
    }

    /** The actions of the buttons shown now (replacing those of the buttons shown before). */
    public static synchronized void setShownButtons(final Context context, final List<VisualizationAction> actions) {
        StepByStepHelp.context = context.getApplicationContext();
        shownButtons.clear();
        shownButtons.addAll(actions);
    }

    /**
     * The step after {@code currentStep}, the first step when it is absent; null after the last
     * step or before any button is shown. The steps are computed again for the mode and buttons
     * shown now.
     */
    public static synchronized Step nextStep(final Optional<Step> currentStep) {
        if (context == null) {
            return null;
        }
        final int index = currentStep.isPresent() ? currentStep.get().index + 1 : 0;
        final List<VisualizationAction> shown = new ArrayList<>(shownButtons);
        final HelpSteps.StepContent step = HelpSteps.getHelpStep(context, index, () -> shown);
        if (step == null) {
            return null;
        }
        final Content content = new Content(StepType.valueOf(step.step.type.name()), step.title, step.description);
        return new Step(content, step.index, step.count);
    }
}
