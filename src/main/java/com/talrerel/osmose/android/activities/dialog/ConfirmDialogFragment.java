/*
 * Factories for a plain confirmation dialog that only fill BaseDialogFragment's argument keys; the
 * buttons, theme and click handling all come from the base class.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.os.Bundle;

public final class ConfirmDialogFragment extends BaseDialogFragment {
    public static ConfirmDialogFragment newInstance(
            final boolean destructive,
            final String title,
            final String message,
            final String positiveText) {
        // A null negative text leaves the key unset, so the base class labels the negative button
        // Cancel.
        return newInstanceWithNegative(destructive, title, message, positiveText, null);
    }

    public static ConfirmDialogFragment newInstanceWithNegative(
            boolean destructive, String title, String message, String positiveText, String negativeText) {
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("DestructiveModeKey", destructive);
        args.putString("TitleKey", title);
        args.putString("MessageKey", message);
        args.putString("PositiveTextKey", positiveText);
        if (negativeText != null) {
            args.putString("NegativeTextKey", negativeText);
        }
        dialog.setArguments(args);
        return dialog;
    }

    public static ConfirmDialogFragment newDestructiveInstance(
            final String title,
            final String message,
            final String positiveText,
            final String neutralText) {
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        final Bundle args = new Bundle();
        // CancelButtonKey is not set, so a negative Cancel button shows as well as the positive
        // and neutral ones; a null neutralText adds no neutral button.
        args.putBoolean("DestructiveModeKey", true);
        args.putString("TitleKey", title);
        args.putString("MessageKey", message);
        args.putString("PositiveTextKey", positiveText);
        args.putString("NeutralTextKey", neutralText);
        dialog.setArguments(args);
        return dialog;
    }
}
