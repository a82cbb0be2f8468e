package com.talrerel.osmose.android.util;

import android.view.View;

/**
 * A short message shown at the bottom of a screen, with an optional action (a label and what a
 * tap on it does). Built with {@link #builder()}.
 */
public final class SnackData {
    public final String message;
    public final String actionLabel;
    public final View.OnClickListener action;

    private SnackData(final String message, final String actionLabel, final View.OnClickListener action) {
        this.message = message;
        this.actionLabel = actionLabel;
        this.action = action;
    }

    public boolean hasAction() {
        return actionLabel != null && action != null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String message = "";
        private String actionLabel;
        private View.OnClickListener action;

        private Builder() {
        }

        public Builder message(final String message) {
            this.message = message;
            return this;
        }

        public Builder action(final String label, final View.OnClickListener action) {
            this.actionLabel = label;
            this.action = action;
            return this;
        }

        public SnackData build() {
            return new SnackData(message, actionLabel, action);
        }
    }
}
