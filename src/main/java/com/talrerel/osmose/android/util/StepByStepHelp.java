package com.talrerel.osmose.android.util;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The step-by-step help of the visualization screen: first a step for the 3D mode (an animation
 * of the gestures in the viewer, a photo of the gesture in AR), then one step per button shown
 * (its name and what it does), in the order the buttons were registered.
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

    private static final List<Content> buttonSteps = new ArrayList<>();

    private StepByStepHelp() {
    }

    /** The buttons shown now, as help steps (replacing those of the buttons shown before). */
    public static synchronized void setButtonSteps(final List<Content> steps) {
        buttonSteps.clear();
        buttonSteps.addAll(steps);
    }

    /**
     * The step after {@code currentStep}, the first step when it is absent; null after the last
     * step. The steps are computed again for the mode and buttons shown now.
     */
    public static synchronized Step nextStep(final Optional<Step> currentStep) {
        final List<Content> steps = new ArrayList<>();
        switch (Controller.configurator().state().getMode3d()) {
            case VIEWER:
                steps.add(new Content(StepType.GIF, "", ""));
                break;
            case AR:
                steps.add(new Content(StepType.CENTER_PHOTO, "", ""));
                break;
            default:
                break;
        }
        steps.addAll(buttonSteps);
        final int index = currentStep.isPresent() ? currentStep.get().index + 1 : 0;
        if (index >= steps.size()) {
            return null;
        }
        return new Step(steps.get(index), index, steps.size());
    }
}
