package com.talrerel.osmose.android.rows.form;

/** A row of a form (the settings and the sender's forms): its kind decides how it is drawn. */
public interface FormRow {

    /** The kinds of form rows. */
    enum RowType {
        BUTTONS,
        BUTTON_WITH_LABEL,
        DECIMAL,
        EDIT_TEXT,
        EMPTY,
        SLIDER,
        SPINNER,
        SUBTITLE,
        SWITCH,
        TEXT_VALUE,
        TITLE
    }
}
