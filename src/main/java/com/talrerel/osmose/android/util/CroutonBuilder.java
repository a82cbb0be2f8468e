/*
 * A fluent builder that fills a CroutonConfig for a crouton message. The constructor sets the
 * defaults: auto-dismiss on, the plain message layout and 8000 ms. Each with- method overwrites
 * one setting and returns the same builder. getConfig hands out the live config object, so later
 * builder calls still change it.
 */
package com.talrerel.osmose.android.util;

import android.view.View;

import com.talrerel.osmose.android.medley.R;

public final class CroutonBuilder {
    final CroutonConfig config = new CroutonConfig();

    CroutonBuilder() {
        this.config.autoDismiss = true;
        this.config.layoutId = R.layout.crouton_message;
        // Overrides the -1 set by CroutonConfig's constructor, so a builder-made config starts at
        // 8000 ms.
        this.config.durationMs = 8000;
    }

    public static CroutonBuilder create() {
        return new CroutonBuilder();
    }

    public final CroutonConfig getConfig() {
        return this.config;
    }

    public final CroutonBuilder withLayout(int layoutId) {
        this.config.layoutId = layoutId;
        return this;
    }

    public final CroutonBuilder withText(String text) {
        this.config.text = text;
        return this;
    }

    public final CroutonBuilder withDuration(int durationMs) {
        this.config.durationMs = durationMs;
        return this;
    }

    public final CroutonBuilder withoutAutoDismiss() {
        this.config.autoDismiss = false;
        return this;
    }

    public final CroutonBuilder withButton(String buttonText, View.OnClickListener onClickListener) {
        // Adding a button also switches to the button layout and replaces any layout set before; a
        // later withLayout call overrides it again.
        this.config.layoutId = R.layout.crouton_message_button;
        this.config.buttonText = buttonText;
        this.config.buttonListener = onClickListener;
        return this;
    }

    public static final class CroutonConfig {
        public boolean autoDismiss;
        public View.OnClickListener buttonListener;
        public String buttonText;
        public int durationMs;
        public int layoutId;
        public String text;

        /**
         * The constructor is private, so only the enclosing CroutonBuilder can create a config.
         */
        private CroutonConfig() {
            this.durationMs = -1;
        }
    }
}
